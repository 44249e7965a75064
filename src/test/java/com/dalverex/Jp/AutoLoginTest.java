/*
 * Covers logging in with a number and a password. It also covers what a later start does when a
 * login method is saved under Auto_login: it shows a prompt and, after a countdown, logs in by the
 * saved method unless the player taps switch account. A token the server doesn't know makes the
 * resume fall back to the phone dialog. Switching opens either the phone dialog or a password
 * form, depending on isSet_psw.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.dalverex.Jp.ui.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Account + password login, and resuming the saved login method on start. */
public class AutoLoginTest extends LoginTestBase {
    @Test
    public void passwordLoginRefusesEmptyAndWrongPasswords() {
        String uid = register("13800000007", "secret7");
        Dialog login = open();
        // The password button closes the phone dialog and opens the account and password form that
        // fill then types into.
        login.findViewById(R.id.psw_login).performClick();
        assertFalse(login.isShowing());
        fill("13800000007", "");
        // An empty password is refused at once, before the server is involved.
        assertEquals(activity.getString(R.string.account_psw_empty), toast());
        fill("13800000007", "wrong");
        // A wrong password reaches the server, and its refusal message is shown.
        await(() -> "账号或密码错误".equals(toast()));
        AlertDialog form = fill("13800000007", "secret7");
        // Two uids: the first from register, the second from this login of the same account.
        await(() -> uids.size() == 2);
        assertEquals(uid, uids.get(1));
        assertFalse(form.isShowing());
        // The password method is saved as 3, which the next start resumes.
        assertEquals("3", prefs().getString("Auto_login", ""));
    }

    @Test
    public void savedPhoneAndPasswordLoginsResumeAndExpiredTokenFallsBack() {
        String uid = register("13800000008", "secret8");
        // register saved the phone method, so a new start resumes it.
        resume(uid);
        open().findViewById(R.id.psw_login).performClick();
        fill("13800000008", "secret8");
        // Three uids so far: the registration, the resumed start and this password login. The next
        // start resumes the password method.
        await(() -> uids.size() == 3);
        resume(uid);

        // A token the server never issued makes the resumed login fail.
        prefs().edit().putString("Auto_login", "1").putString("access_token", "expired").commit();
        new LoginDialog(activity, listener, null, null, null);
        // Four seconds outlast the prompt's countdown, so the saved login is tried.
        pass(4);
        await(() -> "登录已失效，请重新登录".equals(toast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.Phone_num_tips));
        // Still four: the failed resume added no uid.
        assertEquals(4, uids.size());
    }

    /** Taps the prompt's "switch account" button; returns the phone dialog it left hidden. */
    private AlertDialog switchAccount() {
        new LoginDialog(activity, listener, null, null, null);
        // The constructor builds the phone dialog hidden and then shows the prompt. So the latest
        // alert dialog is the phone one, and the latest dialog is the prompt.
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        List<TextView> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, views);
        // The prompt's first text names the saved number.
        assertTrue(views.get(0).getText().toString().contains("13800000009"));
        // The prompt's first button is the switch control.
        views.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
        return phone;
    }

    @Test
    public void switchAccountOpensThePhoneOrThePasswordDialog() {
        prefs().edit().putString("Auto_login", "1").putString("Phone_Num", "13800000009").commit();
        // Without isSet_psw, switching shows the phone dialog that was built hidden.
        assertTrue(switchAccount().isShowing());

        // With isSet_psw set to 0, switching opens a new form with a login button and leaves the
        // phone dialog hidden.
        prefs().edit().putString("isSet_psw", "0").commit();
        AlertDialog phone = switchAccount();
        assertFalse(phone.isShowing());
        assertNotSame(phone, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.login), ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Once the player has switched, the end of the countdown logs nothing in.
        pass(4);
        assertTrue(uids.isEmpty());
    }
}
