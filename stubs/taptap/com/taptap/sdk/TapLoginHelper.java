/*
 * Stand-in for the TapTap sign-in SDK (a sign-in service, not rebuilt): a plain replacement that
 * lets LoginDialog's TapTap login run. The TapTap account signed in on the device is given with
 * setAccount; with none given, a sign-in is cancelled. Results arrive later on the main thread, as
 * they would from the TapTap app.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.net.Api;

public class TapLoginHelper {
    private static Profile deviceAccount;
    private static Profile currentProfile;
    private static TapLoginResultCallback loginCallback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    /** The account signed in to TapTap on this device (null for none); signs the game's login out. */
    public static void setAccount(String openid, String name) {
        deviceAccount = openid == null ? null : new Profile(openid, name);
        currentProfile = null;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    /**
     * Activity and permissions are ignored here; the TapTap SDK opens its authorization screen
     * with them.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (deviceAccount == null) {
                callback.onLoginCancel();
            } else {
                currentProfile = deviceAccount;
                callback.onLoginSuccess(new AccessToken());
            }
        });
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Returns the stored profile with no network call, unlike the SDK, which fetches it using the
     * token.
     */
    public static void fetchProfileForCurrentAccessToken(final Api.ApiCallback<Profile> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (currentProfile == null) {
                callback.onError(new IllegalStateException("not signed in to TapTap"));
            } else {
                callback.onSuccess(currentProfile);
            }
        });
    }
}
