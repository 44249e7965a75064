/*
 * Asks for a new password and posts it with the saved access token. On acceptance it clears the
 * set-password flag and completes the pending phone login. The user id and sign come from
 * preferences, not from the answer, and the stored real-name flag decides whether verification
 * runs first. A refusal only shows the message and leaves the dialog open for another try.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.R;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import org.json.JSONObject;

import java.util.Map;

/** Sets a password after a first phone login, then finishes that login from what LoginDialog stored. */
public class SetPasswordDialog {
    public SetPasswordDialog(final Activity activity, final OnLoginListener listener, String phone) {
        final SharedPreferences preferences = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
        final EditText password = PasswordLogin.field(activity, R.string.password_hint, PasswordLogin.PASSWORD);
        PasswordLogin.form(activity, activity.getString(R.string.set_psw_title, phone), R.string.confirm, dialog -> {
            String psw = password.getText().toString().trim();
            if (psw.isEmpty()) {
                Toast.makeText(activity, R.string.psw_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = dalverexUtil.getInstance().deviceParams(activity);
            map.put("token", preferences.getString("access_token", ""));
            map.put("password", psw);
            OkhttpUtil.post(dalverexUtil.getInstance().Set_Psw, map, new TokenLogin.Reply() {
                @Override
                void ok(JSONObject data) {
                    // "0" is the same value PasswordLogin writes after its logins.
                    preferences.edit().putString("isSet_psw", "0").commit();
                    dialog.dismiss();
                    // If nothing was stored, the "" defaults are passed on as they are.
                    String uid = preferences.getString("Phone_login_userId", "");
                    String sign = preferences.getString("Phone_login_sign", "");
                    // Unlike TokenLogin.afterLogin, this path runs no age check and sends no
                    // play-time report.
                    if (preferences.getBoolean("isReal", false)) {
                        listener.onLoginSuccessful(uid, sign);
                    } else {
                        TokenLogin.realName(activity, listener, uid, sign);
                    }
                }

                @Override
                void refused(String msg) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }, password);
    }
}
