/*
 * Runs the game SDK's login dialog: a phone-number and SMS-code form with buttons for TapTap
 * authorization, password login and a drop-down of numbers used before, plus a second constructor
 * that logs in by role name without any form. The first constructor builds the dialog through
 * initUI and initpopwindow. If the "LoginMemory" preferences hold an earlier method under
 * "Auto_login", it hides the form and replays that method once AutoLoginDialog answers. Every
 * button goes through onClick. Every successful server reply passes one gate: store the token, run
 * RealNameDialog for unverified accounts, apply the under-18 time window, then call
 * onLoginSuccessful with uid and sign.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnRealNameListener;
import com.dalverex.Jp.Listeners.RemoveUserinfoListner;
import com.dalverex.Jp.R;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.ButtonUtil;
import com.dalverex.Jp.utils.CountdownView;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MD5Utils;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.SendSmsTimerUtils;
import com.dalverex.Jp.utils.SharedPreferencesUtils;
import com.dalverex.Jp.utils.dalverexUtil;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog implements View.OnClickListener {
    private static final String TAG = "game_sdk";
    /**
     * Static, so each new LoginDialog overwrites it, and callbacks still pending from an earlier
     * instance will use the newest instance's activity.
     */
    private static Activity mActivity;
    /**
     * Static like mActivity: the last constructor to run decides which listener every pending
     * success path reports to, including the RealNameDialog callbacks.
     */
    private static OnLoginListener mOnLoginListener;
    /**
     * Filled by initpopwindow from the "selectphone" store and handed to the drop-down, so a popup
     * position is also an index into this list; it stays null when nothing is stored.
     */
    List<SavedAccount> getdata = null;
    /**
     * Used only when no stored account list exists yet: a successful phone login appends to it and
     * writes it out. Because it is an instance field, later logins through the same dialog keep
     * adding to it.
     */
    List<SavedAccount> data1 = new ArrayList<>();
    private AlertDialog mAlertDialog;
    private ImageView select_loginaccount_image;
    private RelativeLayout select_loginaccount_rl;
    private TextView textView;
    private Message msg;
    private String userId;
    private TextView tv_psw_login;
    private Button bt_login;
    private Button bt_taplogin;
    private Button bt_get_phone_code;
    private ImageView cb_yszc;
    private EditText edt_Phone_num_tips;
    private EditText edt_phone_code;
    private LinearLayout yinsi_text;
    private CountdownView mCountdownView;
    private LinearLayout layoutLogin;
    private FloatView mfloatView;
    /**
     * In-memory copy of the "check_yszc" preference. initUI restores it and the cb_yszc branch of
     * onClick toggles it; checkYszc reads it.
     */
    private boolean check_yszc = false;
    /**
     * Decides whether checkYszc enforces agreement at all. initUI sets it from
     * "show_privacy_policy", and the initializer on the flag field sets it to false before that.
     */
    private Boolean show_yszc;
    private SharedPreferences preferences;
    private String Phone_num;
    private String Phone_code_num;
    private String cacheaccount;
    private String cachepsw;
    private LoadingDialog mmLoading;
    private FloatViewService floatViewService;
    /**
     * The chained assignment starts both flag and show_yszc at false. flag records whether the
     * account drop-down is believed open; onClick toggles it, and the dismiss, item-pick and
     * removal handlers reset it.
     */
    private Boolean flag = show_yszc = false;
    private SpinerPopWindow<SavedAccount> mSpinerPopWindow;
    private Boolean sb = true;
    /**
     * Called by the drop-down when an entry is deleted. It removes the entry at the given index,
     * persists the shortened list and refills the phone field from the stored first entry. For
     * example, stored [A, B] with index 0 removed leaves [B] and the field shows B; removing the
     * only entry leaves an empty list and clears the field.
     */
    private RemoveUserinfoListner removeUserinfoListner = new RemoveUserinfoListner() {
        @Override
        public void removeuserinfosuccess(int posion, List<SavedAccount> user_info) {
            if (user_info != null && user_info.size() > 0) {
                // List.remove(int) needs 0 <= posion < size; an out-of-range index throws before
                // anything is saved.
                user_info.remove(posion);
                SharedPreferencesUtils.putSelectBean(mActivity, user_info, "selectphone");
                flag = false;

                // Reads the list back from storage instead of reusing user_info, so the field
                // shows what was actually persisted.
                List<SavedAccount> user_info2 = SharedPreferencesUtils.getSelectBean(mActivity, "selectphone");
                if (user_info2 != null && user_info2.size() > 0) {
                    SavedAccount first = user_info2.get(0);
                    edt_Phone_num_tips.setText(first.getAccount());
                } else {
                    edt_Phone_num_tips.setText(null);
                }
            } else {
                // A null or empty list changes nothing and only shows a toast.
                Toast.makeText(mActivity, "\u7f13\u5b58\u6570\u636e\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Keeps flag in step with the popup when it closes without going through the
     * select_loginaccount_rl toggle, so the next tap on the toggle opens it again instead of
     * trying to close it.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            flag = false;
        }
    };
    /**
     * Copies the chosen saved account into the phone field and closes the popup. position indexes
     * getdata, which holds only because initpopwindow builds the popup from that same list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow.dismiss();
            flag = false;
            SavedAccount beans = getdata.get(position);
            String phonenum = beans.getAccount();
            beans.getPassword();
            edt_Phone_num_tips.setText(phonenum);
        }
    };
    /**
     * Passed unchanged to TokenLogin and PasswordLogin when the flow moves to them.
     */
    private OnFloatLintener monFloatLintener;

    /**
     * Shows the phone login dialog; if a previous login method is stored in "Auto_login",
     * tries to log in again with it.
     */
    public LoginDialog(final Activity activity, OnLoginListener loginListener, OnFloatLintener floatListener, FloatViewService floatViewService, FloatView floatView) {
        // Listener and float references are stored before the null check below, so they are
        // assigned even when construction stops early.
        Log.d(TAG, "LoginDialog: ");
        mOnLoginListener = loginListener;
        monFloatLintener = floatListener;
        this.floatViewService = floatViewService;
        this.mfloatView = floatView;
        // Without a login listener, no dialog is built and mAlertDialog stays null; nothing else
        // in the instance should be used then.
        if (loginListener == null) {
            LogUtil.e("\u767b\u5f55\u76d1\u542c\u5931\u8d25");
            return;
        }
        mActivity = activity;
        // "LoginMemory" is the one private store that every flow here reads and writes:
        // Auto_login, access_token, Phone_Num, isSet_psw, the TapTap keys and the agreement flags.
        preferences = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);

        preferences.edit();
        // initUI builds and shows the form first, so it is already visible before the auto-login
        // decision below hides it.
        initUI();

        String Auto_login = preferences.getString("Auto_login", "");
        Log.d(TAG, "Auto_login: " + Auto_login);
        // An empty "Auto_login" means no method was recorded, and the form simply stays shown.
        // Otherwise hide() keeps the dialog alive so the branches below can show it again.
        if (!Auto_login.equals("")) {
            mAlertDialog.hide();
            new AutoLoginDialog(mActivity, new AutoLoginDialog.Callback() {

                // auto_return 1 leaves the replay: "isSet_psw" equal to "0" (written after a phone
                // login on an account that has a password) opens PasswordLogin, and any other
                // value shows the phone form again. auto_return 0 replays the stored method. Any
                // other value does nothing.
                @Override
                public void onResult(int auto_return) {
                    Log.d(TAG, "auto_return: " + auto_return);
                    if (auto_return == 1) {
                        if ("0".equals(preferences.getString("isSet_psw", ""))) {
                            new PasswordLogin(mActivity, mOnLoginListener, floatListener, floatViewService, floatView);
                        } else {
                            mAlertDialog.show();
                        }
                    } else if (auto_return == 0) {
                        // Resume the last used login method
                        String Auto_login = preferences.getString("Auto_login", "");
                        // "1" is written by a successful phone login, "2" by TapTap success and
                        // "3" comes from elsewhere. Any other value matches no case and the form
                        // stays hidden.
                        switch (Auto_login) {
                            case "1":
                                new TokenLogin(mActivity, mOnLoginListener, monFloatLintener, floatViewService, floatView);
                                break;

                            case "2":
                                // Replays TapTap through onClick, so the agreement check,
                                // taptapLoginOnly and the loading dialog all run exactly as for a
                                // real tap.
                                bt_taplogin.performClick();
                                break;
                            case "3":
                                new PasswordLogin(mActivity, new PasswordLogin.SilentLogin() {

                                }, loginListener, monFloatLintener, floatViewService, mfloatView);
                                break;

                        }
                    }
                }
            });
        }
    }

    // Logs in with a role name
    public LoginDialog(Activity activity, String role, OnLoginListener loginListener) {
        // mActivity is set before the listener check, unlike the other constructor, so it changes
        // even when this call returns early.
        mActivity = activity;
        preferences = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
        mOnLoginListener = loginListener;
        if (loginListener == null) {
            LogUtil.e("\u89d2\u8272\u767b\u9646\u76d1\u542c\u5931\u8d25");
            return;
        }
        // The role name plus the device and game fields sent with every request in this class:
        // game id and key, app and SDK versions, Android ID, OAID, device model and an empty
        // clientType.
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleName", role);
        // The signature covers only the role name, computed by MD5Utils.createSign with a fixed
        // key string.
        map.put("sign", MD5Utils.createSign(role, "YOUR_SIGN_KEY"));

        map.put("gameId", dalverexUtil.getInstance().GAME_ID);
        map.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        map.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
        map.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
        map.put("ssaid", dalverexUtil.getAndroidId(mActivity));
        map.put("oaid", dalverexUtil.getInstance().OAID);
        map.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        map.put("clientType", "");

        OkhttpUtil.post(dalverexUtil.getInstance().RoleLogin, map, new CallBack() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtil.e("error" + e);
                Toast.makeText(mActivity, "\u8bf7\u8054\u7cfb\u5ba2\u670d", Toast.LENGTH_LONG).show();
            }

            // code "1" is success; any other code only logs msg and shows a toast. Because
            // getString and getBoolean throw on a missing key, an incomplete reply ends at the
            // catch, which only prints the trace, so the listener is not called.
            @Override
            public void onResponse(String s, int i) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("1".equals(code)) {
                        Toast.makeText(mActivity, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_LONG).show();
                        JSONObject data = jsonObject.getJSONObject("data");
                        Boolean isReal = data.getBoolean("isReal");

                        String uid = data.getString("uid");
                        String sign = data.getString("sign");
                        String accessToken = data.getString("token");
                        // The token is committed before the real-name branch, so it is stored even
                        // when RealNameDialog delays or never leads to the success callback.
                        SharedPreferences.Editor editors = preferences.edit();
                        editors.putString("access_token", accessToken);
                        editors.commit();
                        if (!isReal) {
                            // Real-name verification first
                            new RealNameDialog(mActivity, new OnRealNameListener() {
                                @Override
                                public void success() {
                                    mOnLoginListener.onLoginSuccessful(uid, sign);
                                }

                                @Override
                                public void fail() {
                                }
                            });
                        } else if (isReal) {
                            if (isReal) {
                                // age is parsed from a string: "17" takes the minor branch, while
                                // "18" or "0" take the adult branch, because the test is 0 < age <
                                // 18.
                                String age = data.getString("age");
                                int age1 = Integer.parseInt(age);
                                if (age1 > 0 && age1 < 18) {
                                    // Minors may only play within the allowed time window
                                    if (dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                        // Inside the window, the game time is updated with the new
                                        // token before success is reported. Outside it, only
                                        // MinorNoticeDialog appears and onLoginSuccessful is never
                                        // called.
                                        dalverexUtil.getInstance().updateGametime(accessToken, mActivity, true);
                                        mOnLoginListener.onLoginSuccessful(uid, sign);
                                        Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        new MinorNoticeDialog(mActivity);
                                    }
                                } else {
                                    dalverexUtil.getInstance().updateGametime(accessToken, mActivity, true);
                                    mOnLoginListener.onLoginSuccessful(uid, sign);
                                    Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                }


                            }
                        }


                    } else {
                        LogUtil.e("error" + msg);
                        Toast.makeText(mActivity, "\u8bf7\u8054\u7cfb\u5ba2\u670d", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    // Checks that the user agreement and privacy policy were accepted, if required
    private Boolean checkYszc() {
        // Returns true whenever the agreement row is disabled. When it is enabled, the box must be
        // ticked; otherwise a toast is shown and false is returned. For example, show_yszc true
        // with check_yszc false gives false, and show_yszc false gives true whatever the box
        // holds.
        Boolean isAgree = true;
        if (show_yszc) {
            if (!check_yszc) {
                Toast.makeText(mActivity, "\u8bf7\u5148\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u3001\u300a\u9690\u79c1\u653f\u7b56\u300b", Toast.LENGTH_SHORT).show();
                isAgree = false;
            }
        }
        return isAgree;
    }

    // TapTap login
    private void taptapLoginOnly() {
        // "FIRST_START" defaults to true, so full TapTap authorization runs until a TapTap success
        // writes false. After that, the profile for the token the SDK already holds is fetched
        // instead.
        boolean FIRST_START = preferences.getBoolean("FIRST_START", true);
        Log.d(TAG, "taptapLoginOnly: " + FIRST_START);

        if (FIRST_START) {
            // The result callback is registered before startTapLogin below so the authorization
            // outcome reaches it.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginCancel() {
                    Log.d(TAG, "TapTap authorization cancelled");
                    hideLoading();
                    mAlertDialog.show();
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    Log.d(TAG, "TapTap authorization failed. cause: " + error.getMessage());
                    hideLoading();
                }

                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    Log.d(TAG, "TapTap authorization succeed");
                    // Takes the profile from the SDK's current state after authorization; its open
                    // id and name become the server request's openId and username.
                    Profile profile = TapLoginHelper.getCurrentProfile();
                    SharedPreferences preferenceTest = mActivity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = preferenceTest.edit();
                    // Recording "2" makes the next launch replay TapTap through the constructor's
                    // switch. FIRST_START is cleared through a second editor, so later calls take
                    // the fetch-profile path.
                    editor.putString("Auto_login", "2").commit();
                    editor.putString("TapTapName", profile.getName()).commit();
                    preferenceTest.edit().putBoolean("FIRST_START", false).commit();
                    Map<String, String> map = new HashMap<>();
                    map.put("openId", profile.getOpenid());
                    map.put("username", profile.getName());
                    map.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    map.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    map.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                    map.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    map.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                    map.put("oaid", dalverexUtil.getInstance().OAID);
                    map.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    map.put("clientType", "");
                    OkhttpUtil.post(dalverexUtil.getInstance().Tap_Login, map, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.d(TAG, "onError: " + call + e + i);
                            Toast.makeText(mActivity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                            mAlertDialog.show();
                            hideLoading();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getString("code");
                                if ("1".equals(code)) {
                                    // The float view is shown as soon as the server answers code
                                    // "1", before the data object is read.
                                    if (floatViewService != null) {
                                        floatViewService.showFloat(mfloatView);
                                    }
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                    String token = jsonObject2.getString("token");
                                    final String uid = jsonObject2.getString("uid");
                                    final String sign = jsonObject2.getString("sign");

                                    hideLoading();
                                    editor.putString("access_token", token).commit();
                                    // The form is dismissed before the real-name and age gate,
                                    // which then runs exactly as in the phone flow.
                                    mAlertDialog.dismiss();
                                    boolean isReal = jsonObject2.getBoolean("isReal");
                                    if (!isReal) {
                                        new RealNameDialog(mActivity, new OnRealNameListener() {
                                            @Override
                                            public void success() {
                                                mOnLoginListener.onLoginSuccessful(uid, sign);
                                            }

                                            @Override
                                            public void fail() {
                                            }
                                        });
                                    } else if (isReal) {
                                        String age = jsonObject2.getString("age");
                                        int age1 = Integer.parseInt(age);
                                        if (age1 > 0 && age1 < 18) {
                                            if (dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                                dalverexUtil.getInstance().updateGametime(token, mActivity, true);
                                                mOnLoginListener.onLoginSuccessful(uid, sign);

                                                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                            } else {
                                                new MinorNoticeDialog(mActivity);
                                            }
                                        } else {
                                            dalverexUtil.getInstance().updateGametime(token, mActivity, true);
                                            mOnLoginListener.onLoginSuccessful(uid, sign);
                                            Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                } else {
                                    // Server rejection: its msg is shown, the form comes back and
                                    // the loading dialog closes so the user can retry.
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                    mAlertDialog.show();
                                    hideLoading();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }
            });
            TapLoginHelper.startTapLogin(mActivity, "public_profile");

        } else {
            // Used after the first TapTap success. It reads the SDK's current profile,
            // additionally stores "Tap_openId", and then posts to the same Tap_Login endpoint with
            // the same handling as first-time authorization.
            TapLoginHelper.fetchProfileForCurrentAccessToken(new Api.ApiCallback<Profile>() {
                @Override
                public void onSuccess(Profile profile) {
                    Log.d(TAG, "TapTap Second succeed");
                    Profile profile1 = TapLoginHelper.getCurrentProfile();
                    SharedPreferences preferenceTest = mActivity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = preferenceTest.edit();
                    editor.putString("Auto_login", "2").commit();
                    editor.putString("TapTapName", profile1.getName()).commit();
                    editor.putString("Tap_openId", profile1.getOpenid()).commit();

                    preferenceTest.edit().putBoolean("FIRST_START", false).commit();
                    Map<String, String> map = new HashMap<>();
                    map.put("openId", profile1.getOpenid());
                    map.put("username", profile1.getName());
                    map.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    map.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    map.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                    map.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    map.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                    map.put("oaid", dalverexUtil.getInstance().OAID);
                    map.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    map.put("clientType", "");
                    Log.d(TAG, "Tap_Login_url: " + dalverexUtil.getInstance().Tap_Login);
                    OkhttpUtil.post(dalverexUtil.getInstance().Tap_Login, map, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.d(TAG, "onError: " + call + e + i);
                            Toast.makeText(mActivity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                            mAlertDialog.show();
                            hideLoading();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getString("code");
                                if ("1".equals(code)) {
                                    if (floatViewService != null) {
                                        floatViewService.showFloat(mfloatView);
                                    }
                                    hideLoading();
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                    String token = jsonObject2.getString("token");
                                    final String uid = jsonObject2.getString("uid");
                                    final String sign = jsonObject2.getString("sign");
                                    editor.putString("access_token", token).commit();
                                    mAlertDialog.dismiss();
                                    boolean isReal = jsonObject2.getBoolean("isReal");
                                    if (!isReal) {
                                        new RealNameDialog(mActivity, new OnRealNameListener() {
                                            @Override
                                            public void success() {
                                                mOnLoginListener.onLoginSuccessful(uid, sign);
                                            }

                                            @Override
                                            public void fail() {
                                            }
                                        });
                                    } else if (isReal) {
                                        String age = jsonObject2.getString("age");
                                        int age1 = Integer.parseInt(age);
                                        if (age1 > 0 && age1 < 18) {
                                            if (dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                                dalverexUtil.getInstance().updateGametime(token, mActivity, true);
                                                mOnLoginListener.onLoginSuccessful(uid, sign);
                                                Toast.makeText(mActivity, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                                            } else {
                                                new MinorNoticeDialog(mActivity);
                                            }
                                        } else {
                                            dalverexUtil.getInstance().updateGametime(token, mActivity, true);
                                            mOnLoginListener.onLoginSuccessful(uid, sign);
                                            Toast.makeText(mActivity, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                    mAlertDialog.show();
                                    hideLoading();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {
                    mAlertDialog.show();
                    hideLoading();
                }
            });
        }

    }

    /**
     * Does nothing when showLoading was never called or the dialog is already closed, so every
     * TapTap outcome can call it unconditionally.
     */
    protected void hideLoading() {
        if (mmLoading != null) {
            if (mmLoading.isShowing()) {
                mmLoading.dismiss();
            }
        }
    }

    public void initUI() {
        // The dialog style and the layouts are looked up by name through MResource, not through R
        // constants.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, MResource.getIdByName(mActivity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        boolean isLandscape = dalverexUtil.getInstance().isLandscape(mActivity);
        // Landscape centers a dialog half the screen wide and two-thirds high, e.g. 2400x1080
        // pixels gives 1200x720. Portrait docks it at the bottom, full width and two-thirds high,
        // e.g. 1080x2400 gives a height of 1600.
        if (isLandscape) {
            builder.setView(LayoutInflater.from(mActivity).inflate(MResource.getIdByName(mActivity, "layout", "dialog_phone_login"), null));
            mAlertDialog = builder.create();
            mAlertDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            // The dialog is shown before its window is sized and before the findViewById calls
            // below, since the inflated layout is attached when the dialog is shown.
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                window.setLayout(width * 1 / 2, height * 2 / 3);
            }

        } else {
            builder.setView(LayoutInflater.from(mActivity).inflate(MResource.getIdByName(mActivity, "layout", "dialog_phone_login_ver"), null));
            mAlertDialog = builder.create();
            mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                if (!isLandscape) {
                    window.setLayout(WindowManager.LayoutParams.FILL_PARENT, height * 2 / 3);
                }
            }
        }

        // Back presses do not close the form, so it leaves only through its own buttons or code
        // paths.
        mAlertDialog.setCancelable(false);
        // Every control is found by name, so both layout variants must define all of these ids; a
        // missing one yields null here.
        tv_psw_login = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "psw_login"));
        cb_yszc = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "cb_yszc"));
        bt_login = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "confirm_login"));
        bt_taplogin = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "tapap_login"));
        bt_get_phone_code = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "get_phone_code"));
        edt_Phone_num_tips = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "Phone_num_tips"));
        edt_phone_code = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "edt_phone_code"));
        yinsi_text = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "yinsi_text"));
        textView = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "login_account_textview"));
        select_loginaccount_rl = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "select_loginaccount_rl"));
        select_loginaccount_image = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "select_loginaccount_image"));
        select_loginaccount_rl.setOnClickListener(this);
        tv_psw_login.setOnClickListener(this);
        bt_get_phone_code.setOnClickListener(this);
        bt_login.setOnClickListener(this);

        String TapLoginSwitch = preferences.getString("taptapLoginSwitch", "");
        Log.d(TAG, "TapLoginSwitch: " + TapLoginSwitch);
        // Only the exact value "0" hides the TapTap button; an empty or other value leaves it
        // visible.
        if ("0".equals(TapLoginSwitch)) {
            bt_taplogin.setVisibility(View.GONE);
        }
        if (bt_taplogin != null) {
            bt_taplogin.setOnClickListener(this);
        } else {
            LogUtil.e("loginTapTap ======= null");
        }
        tv_psw_login.setText(Html.fromHtml("<u>\u8d26\u53f7\u5bc6\u7801\u767b\u5f55</u>"));
        // Agreement / privacy policy text
        TextView mTextView = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "YinSi"));


        // The span offsets below depend on this exact text: [8, 14) and [15, 21) are end-exclusive
        // ranges, covering characters 8–13 and 15–20. Editing the text means recomputing them.
        String protlcol_text = "\u767b\u5f55\u5373\u4ee3\u8868\u60a8\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u3001\u300a\u9690\u79c1\u653f\u7b56\u300b\uff0c\u63a5\u53d7\u514d\u9664\u6d3b\u9650\u5236\u8d23\u4efb\u3001\u8bc9\u8bbc\u7ba1\u8f96\u7ea6\u5b9a\u7b49\u7c97\u4f53\u6807\u793a\u6761\u6b3e";
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(protlcol_text);

        // Clickable user agreement
        style.setSpan(new ClickableSpan() {
            // Opens ProtocolActivity for the span over characters 8–13.
            @Override
            public void onClick(View widget) {
                mActivity.startActivity(new Intent(mActivity, ProtocolActivity.class));
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(style);
        // Clickable privacy policy
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = null;
                try {
                    intent = new Intent(mActivity, PrivacyActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.startActivity(intent);
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors the same two ranges as the click spans so the tappable parts stand out.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ec4e1f")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ec4e1f")), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again after all spans and the movement method are in place, so the shown text
        // carries both links and both colors.
        mTextView.setText(style);
        Log.d(TAG, "initUI: " + preferences.getString("show_privacy_policy", ""));

        // Only "1" shows the agreement row and wires the checkbox. Any other value hides it, and
        // checkYszc then lets every login through.
        if ("1".equals(preferences.getString("show_privacy_policy", ""))) {
            show_yszc = true;
            cb_yszc.setOnClickListener(this);
            yinsi_text.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "show_yszc_false: ");
            show_yszc = false;
            yinsi_text.setVisibility(View.GONE);
        }
        // Restores the last tick state. xuanzhong is the ticked image and weixuan the unticked
        // one, matching the toggle in onClick.
        if (preferences.getBoolean("check_yszc", false)) {
            check_yszc = true;
            cb_yszc.setImageResource(R.drawable.xuanzhong);
        } else {
            check_yszc = false;
            cb_yszc.setImageResource(R.drawable.weixuan);
        }
        // Must come after the views are bound, because it writes into edt_Phone_num_tips.
        initpopwindow();

    }

    // Fills the phone number field and sets up the saved-account drop-down
    public void initpopwindow() {
        // The list written by successful phone logins keeps the most recent number first, so entry
        // 0 is the one pre-filled.
        getdata = SharedPreferencesUtils.getSelectBean(mActivity, "selectphone");
        if (getdata != null && getdata.size() > 0) {
            cacheaccount = getdata.get(0).getAccount();
            if (!TextUtils.isEmpty(cacheaccount)) {
                edt_Phone_num_tips.setText(cacheaccount);
            } else {
                edt_Phone_num_tips.setText(null);
            }

        }
        String Phone_Num = preferences.getString("Phone_Num", "");
        // Only a null list falls back to the last "Phone_Num"; an empty but non-null list leaves
        // the field as it was.
        if (getdata == null) {
            edt_Phone_num_tips.setText(Phone_Num);
        }
        // Built from the same getdata list that itemClickListener indexes, which keeps popup
        // positions and list indexes aligned.
        mSpinerPopWindow = new SpinerPopWindow<>(mActivity, getdata, itemClickListener, removeUserinfoListner);
        mSpinerPopWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Routes every button by comparing the clicked id with ids resolved by name. Branches that
     * start a request or switch screens return early. TapTap without agreement, an empty field, an
     * unchecked agreement and a filtered double tap fall through to the final show().
     */
    @Override
    public void onClick(View v) {
        LogUtil.d("getId == " + v.getId());
        // One editor serves all branches, including the phone-login callback, which commits
        // through it after the request returns.
        SharedPreferences.Editor editor = preferences.edit();
        if (v.getId() == MResource.getIdByName(mActivity, "id", "tapap_login")) {
            // The loading dialog is shown after taptapLoginOnly starts; every TapTap outcome
            // closes it again through hideLoading.
            Boolean isAgree = checkYszc();
            if (isAgree) {
                LogUtil.d("getid");
                taptapLoginOnly();
                showLoading();
                return;
            } else {
                LogUtil.d("mDialog.show\uff1a8");
            }
        } else if (v.getId() == MResource.getIdByName(mActivity, "id", "get_phone_code")) {
            // Requests an SMS code. It needs a non-empty trimmed number and passes the agreement
            // check, and the signature covers only the number.
            Phone_num = edt_Phone_num_tips.getText().toString().trim();
            if (!Phone_num.equals("")) {
                Boolean isAgree = checkYszc();
                if (isAgree) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mobile", Phone_num);
                    map.put("sign", MD5Utils.createSign(Phone_num, "YOUR_SIGN_KEY"));

                    map.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    map.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    map.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                    map.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    map.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                    map.put("oaid", dalverexUtil.getInstance().OAID);
                    map.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    map.put("clientType", "");
                    OkhttpUtil.post(dalverexUtil.getInstance().get_Phone_code, map, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Toast.makeText(mActivity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                String code = jsonObject.getString("code");
                                if ("1".equals(code)) {
                                    // Start the resend countdown on the button
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            new SendSmsTimerUtils(bt_get_phone_code, 60000, 1000, R.drawable.btn_login_background_orange, R.drawable.btn_background_orange).start();
                                        }
                                    });
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    return;
                }
            } else {
                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "please_put_phone_num"), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == MResource.getIdByName(mActivity, "id", "confirm_login")) {
            // isFastDoubleClick keyed on the view id drops rapid repeat taps, so one press cannot
            // send two login requests.
            if (!ButtonUtil.isFastDoubleClick(v.getId())) {
                Phone_num = edt_Phone_num_tips.getText().toString().trim();
                Phone_code_num = edt_phone_code.getText().toString().trim();
                if (!Phone_num.equals("")) {
                    if (!Phone_code_num.equals("")) {
                        Boolean isAgree = checkYszc();
                        if (isAgree) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("mobile", Phone_num);
                            map.put("code", Phone_code_num);
                            // As with the code request, the signature covers the number only; the
                            // SMS code is sent unsigned.
                            map.put("sign", MD5Utils.createSign(Phone_num, "YOUR_SIGN_KEY"));

                            map.put("gameId", dalverexUtil.getInstance().GAME_ID);
                            map.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                            map.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                            map.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                            map.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                            map.put("oaid", dalverexUtil.getInstance().OAID);
                            map.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                            map.put("clientType", "");
                            OkhttpUtil.post(dalverexUtil.getInstance().Phone_Login, map, new CallBack() {

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    Toast.makeText(mActivity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(s);
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        if ("1".equals(code)) {
                                            Phone_num = edt_Phone_num_tips.getText().toString().trim();
                                            // Auto_login "1" makes the next launch resume through
                                            // TokenLogin, and Phone_Num is the fallback
                                            // initpopwindow uses when no account list is stored.
                                            editor.putString("Auto_login", "1");
                                            editor.putString("Phone_Num", Phone_num);
                                            editor.commit();
                                            if (floatViewService != null) {
                                                floatViewService.showFloat(mfloatView);
                                            }
                                            // Remember the number for the account drop-down
                                            SavedAccount beans = new SavedAccount();
                                            beans.setAccount(Phone_num);
                                            beans.setPassword("");
                                            List<SavedAccount> user_info = SharedPreferencesUtils.getSelectBean(mActivity, "selectphone");
                                            if (user_info != null && user_info.size() > 0) {
                                                // Iterates from the end so removals do not shift
                                                // entries not yet checked, then puts the number
                                                // first. For example, [B, A, C] with login A becomes
                                                // [B, C] and then [A, B, C].
                                                for (int x = user_info.size() - 1; x >= 0; x--) {
                                                    if (Phone_num.equals(user_info.get(x).getAccount())) {
                                                        user_info.remove(x);
                                                    }
                                                }
                                                user_info.add(0, beans);
                                                SharedPreferencesUtils.putSelectBean(mActivity, user_info, "selectphone");
                                            } else {
                                                data1.add(beans);
                                                SharedPreferencesUtils.putSelectBean(mActivity, data1, "selectphone");
                                            }
                                            mAlertDialog.dismiss();
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            Boolean isPassword = data.getBoolean("isPassword");
                                            String token = data.getString("token");
                                            final String uid = data.getString("uid");
                                            final String sign = data.getString("sign");
                                            String isLoginUser = data.getString("isLoginUser");
                                            Boolean isReal = data.getBoolean("isReal");
                                            // uid, sign, token and the two flags are committed
                                            // together before the password and real-name decisions
                                            // below.
                                            editor.putString("Phone_login_userId", uid);
                                            editor.putString("Phone_login_sign", sign);
                                            editor.putString("access_token", token);
                                            editor.putBoolean("isReal", isReal);
                                            editor.putBoolean("isPassword", isPassword);
                                            editor.commit();
                                            Log.d(TAG, "onResponse_ispassword: " + isPassword);


                                            // An account without a password whose isLoginUser is
                                            // "0" goes to SetPasswordDialog and returns, so the
                                            // gate below does not run here. With a password,
                                            // "isSet_psw" becomes "0", which the constructor later
                                            // uses to pick PasswordLogin.
                                            if (!isPassword) {
                                                if ("0".equals(isLoginUser)) {
                                                    // No password yet: let the user set one
                                                    new SetPasswordDialog(mActivity, mOnLoginListener, Phone_num);
                                                    return;
                                                }
                                            } else {
                                                editor.putString("isSet_psw", "0");
                                                editor.commit();
                                            }
                                            // Same real-name and under-18 gate as the other flows,
                                            // using the token just stored.
                                            if (!isReal) {
                                                new RealNameDialog(mActivity, new OnRealNameListener() {
                                                    @Override
                                                    public void success() {
                                                        mOnLoginListener.onLoginSuccessful(uid, sign);
                                                    }

                                                    @Override
                                                    public void fail() {
                                                    }
                                                });
                                            } else if (isReal) {
                                                String age = data.getString("age");
                                                int age1 = Integer.parseInt(age);
                                                if (age1 > 0 && age1 < 18) {
                                                    if (dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                                        dalverexUtil.getInstance().updateGametime(token, mActivity, true);
                                                        mOnLoginListener.onLoginSuccessful(uid, sign);
                                                        Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        new MinorNoticeDialog(mActivity);
                                                    }
                                                } else {
                                                    dalverexUtil.getInstance().updateGametime(token, mActivity, true);
                                                    mOnLoginListener.onLoginSuccessful(uid, sign);
                                                    Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                                }
                                            }


                                        } else {
                                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            return;
                        } else {
                            LogUtil.d("mDialog.show\uff1a8");
                        }
                    } else {
                        Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "code_not_null"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "please_put_phone_num"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == MResource.getIdByName(mActivity, "id", "cb_yszc")) {
            // Each tap flips the flag, commits it at once and swaps the image, so the next initUI
            // restores the same state.
            if (check_yszc) {
                check_yszc = false;
                editor.putBoolean("check_yszc", false).commit();
                cb_yszc.setImageResource(R.drawable.weixuan);
            } else {
                check_yszc = true;
                editor.putBoolean("check_yszc", true).commit();
                cb_yszc.setImageResource(R.drawable.xuanzhong);
            }
            return;
        } else if (v.getId() == MResource.getIdByName(mActivity, "id", "psw_login")) {
            // The phone form is dismissed, not hidden, before PasswordLogin takes over.
            mAlertDialog.dismiss();
            new PasswordLogin(mActivity, mOnLoginListener, monFloatLintener, floatViewService, mfloatView);
            return;
        } else if (v.getId() == MResource.getIdByName(mActivity, "id", "select_loginaccount_rl")) {
            // flag decides whether the tap closes or opens the drop-down. The popup opens anchored
            // below the account label, and the dismiss listener resets flag when it closes by
            // other means.
            if (flag) {
                flag = false;
                if (mSpinerPopWindow != null) {
                    Log.d(TAG, "mSpinerPopWindow.dismiss(): ");
                    mSpinerPopWindow.dismiss();
                }
            } else {
                flag = true;


                if (mSpinerPopWindow != null) {
                    Log.d(TAG, "mSpinerPopWindow.show");
                    mSpinerPopWindow.showAsDropDown(textView);
                }
            }
            return;
        } else {
            // Unknown ids return without showing the form again.
            return;
        }
        // Keep the login dialog visible when a login attempt did not start
        mAlertDialog.show();

    }

    /**
     * Each call builds a fresh non-cancelable loading dialog, dismissing any previous one first,
     * so only the dialog in mmLoading can be open and hideLoading can always close it.
     */
    protected void showLoading() {
        if (mmLoading == null) {
            this.mmLoading = new LoadingDialog.Builder(mActivity).setCancelable(false).setCanceledOnTouchOutside(false).create();
        } else {
            mmLoading.dismiss();
            this.mmLoading = new LoadingDialog.Builder(mActivity).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        this.mmLoading.show();
    }


}
