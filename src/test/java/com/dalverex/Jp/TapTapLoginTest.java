/*
 * Signs in through the TapTap button with an account set on TapLoginHelper, and fills the
 * real-name form a new account gets. Then checks that a later start resumes the TapTap method.
 * Different TapTap accounts get different uids. With no account set, sign-in fails and the phone
 * dialog is shown again, both after the button and after a resumed start.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalverex.Jp.ui.LoginDialog;
import com.taptap.sdk.TapLoginHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** TapTap login on the first start and on later starts. */
public class TapTapLoginTest extends LoginTestBase {
    /** First start: TapTap sign-in, then the new account's real name. */
    private String firstStart() {
        int before = uids.size();
        Dialog login = open();
        login.findViewById(R.id.tapap_login).performClick();
        await(() -> !login.isShowing());
        fill("赵六", ADULT_ID);
        await(() -> uids.size() == before + 1);
        // The TapTap method is saved as 2.
        assertEquals("2", prefs().getString("Auto_login", ""));
        return uids.get(before);
    }

    @Test
    public void twoAccountsLogInOnFirstAndLaterStarts() {
        TapLoginHelper.setAccount("open-a", "Alice");
        String alice = firstStart();
        // The TapTap name is kept in preferences.
        assertEquals("Alice", prefs().getString("TapTapName", ""));
        resume(alice);

        // Clearing preferences forgets Alice's saved method, so Bob's login is a first start.
        prefs().edit().clear().commit();
        TapLoginHelper.setAccount("open-b", "Bob");
        String bob = firstStart();
        assertNotEquals(alice, bob);
        resume(bob);
    }

    @Test
    public void cancelledOrSignedOutSignInShowsTheDialogAgain() {
        Dialog login = open();
        login.findViewById(R.id.tapap_login).performClick();
        // With no account set, the button shows a loading dialog while sign-in runs.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        // When the loading dialog closes, the phone dialog is back and nothing is logged in.
        assertTrue(login.isShowing());
        assertTrue(uids.isEmpty());

        // Signed out of TapTap before a later start: its auto-login fails and the dialog comes back
        TapLoginHelper.setAccount("open-a", "Alice");
        firstStart();
        // Signed out again, so the resumed start's TapTap sign-in fails.
        TapLoginHelper.setAccount(null, null);
        new LoginDialog(activity, listener, null, null, null);
        Dialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Once the countdown ends and sign-in fails, the phone dialog reappears.
        pass(4);
        await(again::isShowing);
    }
}
