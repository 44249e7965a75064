/*
 * Holds the game's identity settings and the account server's endpoint URLs in one lazily created
 * instance shared by every request. The game fills the public fields and calls setServerUrl before
 * any login. deviceParams then gives each request a fresh map of the common fields, to which
 * callers add their own. It also supplies the clock check for the minor window and the
 * fire-and-forget play-time report.
 */
package com.dalverex.Jp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.dalverex.Jp.Listeners.CallBack;

import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/** The game's settings and the account server's endpoints. */
public class dalverexUtil {
    private static dalverexUtil instance;

    public String GAME_ID;
    public String CLIENT_SECRET;
    public String SdkVersion = "1.0.0";
    public String OAID;

    public String get_Phone_code;
    public String Phone_Login;
    public String RoleLogin;
    public String Tap_Login;
    public String Psw_Login;
    public String Token_Login;
    public String Set_Psw;
    public String Real_Name;
    public String Game_Time;

    /**
     * Synchronized, so two threads calling at the same time cannot create two instances.
     */
    public static synchronized dalverexUtil getInstance() {
        if (instance == null) {
            instance = new dalverexUtil();
        }
        return instance;
    }

    /** The account server's address, e.g. "https://host:port"; every endpoint follows it. */
    public void setServerUrl(String url) {
        get_Phone_code = url + "/sdk/sendCode";
        Phone_Login = url + "/sdk/phoneLogin";
        RoleLogin = url + "/sdk/roleLogin";
        Tap_Login = url + "/sdk/tapLogin";
        Psw_Login = url + "/sdk/passwordLogin";
        Token_Login = url + "/sdk/tokenLogin";
        Set_Psw = url + "/sdk/setPassword";
        Real_Name = url + "/sdk/realName";
        Game_Time = url + "/sdk/gameTime";
    }

    /** The game and device fields that every request carries. */
    public Map<String, String> deviceParams(Context context) {
        // A new map on each call, so callers may add keys freely; an unset GAME_ID, CLIENT_SECRET
        // or OAID goes as "" through OkhttpUtil.
        Map<String, String> map = new HashMap<>();
        map.put("gameId", GAME_ID);
        map.put("gameKey", CLIENT_SECRET);
        map.put("gameVersion", getVersionName(context));
        map.put("sdkVersion", SdkVersion);
        map.put("ssaid", getAndroidId(context));
        map.put("oaid", OAID);
        map.put("deviceName", getSystemModel());
        map.put("clientType", "");
        return map;
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSystemModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when the time of day now lies between start and end (both "HH:mm:ss"). */
    public boolean compareTime(String start, String end) {
        LocalTime now = LocalTime.now();
        // Both ends are inclusive, and the range cannot wrap past midnight. With 20:00:00 to
        // 21:00:00, 20:30 and 21:00:00 give true, and 21:00:01 gives false.
        return !now.isBefore(LocalTime.parse(start)) && !now.isAfter(LocalTime.parse(end));
    }

    /** Reports a login to the server's play-time record. */
    public void updateGametime(String token, Activity activity, Boolean isUpdate) {
        Map<String, String> map = deviceParams(activity);
        map.put("token", token);
        // Sent as "true" or "false", or as "null" for a null argument.
        map.put("isUpdate", String.valueOf(isUpdate));
        // The results are only logged; the login never waits on this request.
        OkhttpUtil.post(Game_Time, map, new CallBack() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtil.e("updateGametime: " + e);
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtil.d("updateGametime: " + s);
            }
        });
    }

    /** True in landscape, where the login dialog is the centred half-width one. */
    public boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
