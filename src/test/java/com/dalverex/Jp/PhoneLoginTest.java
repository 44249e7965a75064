/*
 * Tests the phone dialog's SMS code flow and the role constructor against the local server. Covers
 * the get-code countdown, and two numbers getting separate uids with the newest number saved. Also
 * covers refusals of missing, badly formatted or wrong input. Role logins ask for a real name only
 * the first time, and a stopped server is treated like a refusal.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;

import com.dalverex.Jp.ui.LoginDialog;
import com.dalverex.Jp.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone number + SMS code login, and role login. */
public class PhoneLoginTest extends LoginTestBase {
    @Test
    public void getCodeCountsDownThenRestoresTheButton() {
        Dialog dialog = open();
        type(dialog, R.id.Phone_num_tips, "13800000002");
        Button button = dialog.findViewById(R.id.get_phone_code);
        button.performClick();
        // The button turns unclickable only when the server's answer arrives, so wait for it.
        await(() -> !button.isClickable());
        assertEquals(R.drawable.btn_background_orange, shadowOf(button.getBackground()).getCreatedFromResId());
        // The server issues codes of six digits.
        assertEquals(6, server.sms("13800000002").length());
        // Sixty-one seconds outlast the countdown; then the button is clickable again, with its
        // first text and background.
        pass(61);
        assertTrue(button.isClickable());
        assertEquals(activity.getString(R.string.get_code), button.getText().toString());
        assertEquals(R.drawable.btn_login_background_orange, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void twoNumbersLogInEachWithItsOwnCodeAndUid() {
        String first = register("13800000003", "pass-one");
        String second = register("13800000004", "pass-two");
        assertNotEquals(first, second);
        // The second registration replaced the saved number and uid, and it leads the saved list.
        assertEquals("13800000004", prefs().getString("Phone_Num", ""));
        assertEquals(second, prefs().getString("Phone_login_userId", ""));
        assertEquals("13800000004", SharedPreferencesUtils.getSelectBean(activity, "selectphone").get(0).getAccount());

        // Set password and real-named: the next login goes straight through, reporting play time
        Dialog dialog = open();
        phoneLogin(dialog, "13800000003");
        // Three uids: two registrations and this login. This one needs no forms, because the
        // account has a password and a real name.
        await(() -> uids.size() == 3);
        assertEquals(first, uids.get(2));
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.login_success), toast());
        // The play-time report is sent after the login, so wait for the server to record it.
        await(() -> server.playReports().contains(first));
    }

    @Test
    public void phoneDialogRefusesMissingOrWrongInput() {
        Dialog dialog = open();
        dialog.findViewById(R.id.get_phone_code).performClick();
        // An empty number is refused at once by both buttons.
        assertEquals(activity.getString(R.string.please_put_phone_num), toast());
        dialog.findViewById(R.id.confirm_login).performClick();
        assertEquals(activity.getString(R.string.please_put_phone_num), toast());

        type(dialog, R.id.Phone_num_tips, "12345");
        dialog.findViewById(R.id.get_phone_code).performClick();
        // A malformed number reaches the server, which refuses it.
        await(() -> "手机号格式不正确".equals(toast()));

        type(dialog, R.id.Phone_num_tips, "13800000005");
        // Two seconds keep this tap from being dropped as a quick repeat.
        pass(2);
        dialog.findViewById(R.id.confirm_login).performClick();
        // An empty code is refused at once.
        assertEquals(activity.getString(R.string.code_not_null), toast());
        ShadowToast.reset();
        dialog.findViewById(R.id.confirm_login).performClick();
        assertNull("a second tap in quick succession is ignored", toast());

        dialog.findViewById(R.id.get_phone_code).performClick();
        await(() -> server.sms("13800000005") != null);
        // A code that differs from the issued one is refused by the server. The dialog stays open
        // and nothing is logged in.
        type(dialog, R.id.edt_phone_code, "wrong");
        pass(2);
        dialog.findViewById(R.id.confirm_login).performClick();
        await(() -> "验证码错误".equals(toast()));
        assertTrue(dialog.isShowing());
        assertTrue(uids.isEmpty());
    }

    @Test
    public void roleLoginsAndRefusals() {
        // A new role's first login asks for a real name, in the form that fill types into.
        new LoginDialog(activity, "knight", listener);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        fill("李四", ADULT_ID);
        await(() -> uids.size() == 1);
        new LoginDialog(activity, "knight", listener);
        // The second login of the same role goes straight through with the same uid, since the
        // account is now real-named.
        await(() -> uids.size() == 2);
        assertEquals(uids.get(0), uids.get(1));
        await(() -> server.playReports().contains(uids.get(0)));

        ShadowToast.reset();
        // An empty role name is refused; its toast text is kept to compare with the next case.
        new LoginDialog(activity, "", listener);
        await(() -> toast() != null);
        String refused = toast();
        ShadowToast.reset();
        // With the server stopped the request fails, and the same toast is shown as for a refusal.
        server.stop();
        new LoginDialog(activity, "knight", listener);
        await(() -> refused.equals(toast()));
        // Neither failed case added a uid.
        assertEquals(2, uids.size());
    }
}
