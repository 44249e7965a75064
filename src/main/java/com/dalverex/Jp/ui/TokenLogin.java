/*
 * Holds the shared tail of every login. The constructor posts the saved access token. On
 * acceptance it stores the token the server returns, shows the floating view and goes to
 * afterLogin; on refusal it forgets the saved method and opens LoginDialog. afterLogin routes an
 * account to real-name verification, to the minor notice, or to success with a play-time report.
 * Reply turns each server answer into ok or refused on the main thread, and the other login
 * classes extend it.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnRealNameListener;
import com.dalverex.Jp.R;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import okhttp3.Call;

/** Resumes a phone login with the saved access token; a refused token brings back the login dialog. */
public class TokenLogin {
    public TokenLogin(final Activity activity, final OnLoginListener listener, final OnFloatLintener floatListener,
                      final FloatViewService floatViewService, final FloatView floatView) {
        final SharedPreferences preferences = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
        Map<String, String> map = dalverexUtil.getInstance().deviceParams(activity);
        // Sent as "" when no token was stored.
        map.put("token", preferences.getString("access_token", ""));
        OkhttpUtil.post(dalverexUtil.getInstance().Token_Login, map, new Reply() {
            @Override
            void ok(JSONObject data) throws JSONException {
                // The answer carries a replacement token, which overwrites the old one for the
                // next resume.
                preferences.edit().putString("access_token", data.getString("token")).commit();
                if (floatViewService != null) {
                    floatViewService.showFloat(floatView);
                }
                afterLogin(activity, listener, data);
            }

            @Override
            void refused(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                // Without a saved method the new dialog starts no second auto-login round
                preferences.edit().remove("Auto_login").commit();
                new LoginDialog(activity, listener, floatListener, floatViewService, floatView);
            }
        });
    }

    /** The branches a login ends in: real-name first, minors only in the allowed hours, else success. */
    static void afterLogin(Activity activity, OnLoginListener listener, JSONObject data) throws JSONException {
        // A missing key throws JSONException, which the calling Reply reports through refused.
        String uid = data.getString("uid");
        String sign = data.getString("sign");
        // Unverified accounts go to verification first; age and time are not checked on that path.
        if (!data.getBoolean("isReal")) {
            realName(activity, listener, uid, sign);
            return;
        }
        // Age arrives as a string, and 0 or below counts as not a minor. For example, age 15 at
        // 19:30 gets the notice and no success callback, while age 15 at 20:30 logs in.
        int age = Integer.parseInt(data.getString("age"));
        if (age > 0 && age < 18 && !dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
            new MinorNoticeDialog(activity);
            return;
        }
        // The play-time report is sent before the game's callback, using the token from the
        // answer.
        dalverexUtil.getInstance().updateGametime(data.getString("token"), activity, true);
        listener.onLoginSuccessful(uid, sign);
        Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
    }

    /** Real-name verification, then the login succeeds. */
    static void realName(Activity activity, final OnLoginListener listener, final String uid, final String sign) {
        new RealNameDialog(activity, new OnRealNameListener() {
            @Override
            public void success() {
                listener.onLoginSuccessful(uid, sign);
            }

            // Nothing reaches the game on refusal; RealNameDialog stays open, so the user can try
            // again.
            @Override
            public void fail() {
            }
        });
    }

    /** An account-server answer: code "1" hands on its data, anything else (or no answer) its message. */
    abstract static class Reply implements CallBack {
        abstract void ok(JSONObject data) throws JSONException;

        abstract void refused(String msg);

        @Override
        public void onError(Call call, Exception e, int i) {
            // A null exception message becomes the text "null". Non-2xx answers from OkhttpUtil
            // arrive here as "HTTP <code>".
            refused(String.valueOf(e.getMessage()));
        }

        @Override
        public void onResponse(String s, int i) {
            try {
                JSONObject json = new JSONObject(s);
                // getString coerces values, so a numeric 1 matches as well as the string "1".
                if ("1".equals(json.getString("code"))) {
                    // optJSONObject gives null when the answer has no data object, so any ok that
                    // reads data receives null then.
                    ok(json.optJSONObject("data"));
                } else {
                    refused(json.getString("msg"));
                }
            } catch (JSONException e) {
                // Unparseable bodies, a missing code or msg, and JSONExceptions thrown inside ok
                // all end here as refusals.
                refused(String.valueOf(e.getMessage()));
            }
        }
    }
}
