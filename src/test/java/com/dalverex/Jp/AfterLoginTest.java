/*
 * Drives a new number's first phone login through the set-password and real-name forms. Empty or
 * invalid entries must be refused, and a refused form must stay open. Then the same number, now
 * registered as a ten-year-old, logs in again, and the test checks which outcome the current time
 * allows. A second test pins compareTime's window check and the value createSign gives for fixed
 * inputs.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.dalverex.Jp.utils.MD5Utils;
import com.dalverex.Jp.utils.dalverexUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** Set password, real name, minors' hours and play time after a login. */
public class AfterLoginTest extends LoginTestBase {
    @Test
    public void minorIsHeldToTheAllowedHoursAfterRefusedInputs() {
        Dialog login = open();
        phoneLogin(login, "13800000006");
        await(() -> !login.isShowing());
        // An empty password is refused with the psw_empty toast at once, without waiting on the
        // server.
        fill("");
        assertEquals(activity.getString(R.string.psw_empty), toast());
        AlertDialog setPassword = fill("secret");
        // The server answers the set-password form, so wait until a newer alert dialog, the
        // real-name form, has taken its place as the latest.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != setPassword);
        assertFalse(setPassword.isShowing());

        AlertDialog realName = fill("", "");
        assertEquals(activity.getString(R.string.real_name_empty), toast());
        // The ID's birth-date digits hold month 13, so the server can't parse a date and refuses
        // the number as invalid; the form stays open.
        fill("王五", "110101201313011234");
        await(() -> "身份证号无效".equals(toast()));
        assertTrue(realName.isShowing());
        // A birth date exactly ten years before today, written as yyyyMMdd, so the server stores
        // age 10 for this account.
        String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        fill("王五", "110101" + birth + "1234");
        // The listener is called only once the real name is accepted.
        await(() -> uids.size() == 1);
        assertFalse(realName.isShowing());

        Dialog again = open();
        phoneLogin(again, "13800000006");
        // compareTime tells whether the current time lies between the two times, as
        // timeWindowAndSignRules checks. Inside this hour the minor's login goes through; outside
        // it, the minors' notice replaces the phone dialog.
        if (dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
            await(() -> uids.size() == 2);
        } else {
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != again);
            assertEquals(activity.getString(R.string.minor_notice),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // No second uid and no play-time report: the refusal comes before both.
            assertEquals(1, uids.size());
            assertTrue(server.playReports().isEmpty());
        }
    }

    @Test
    public void timeWindowAndSignRules() {
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalTime now = LocalTime.now();
        // A run in the last second of the day could fall past the end of the full-day window,
        // hence the guard.
        assertTrue(now.isAfter(LocalTime.parse("23:59:58")) || dalverexUtil.getInstance().compareTime("00:00:00", "23:59:59"));
        // A window that starts a minute from now can't hold now, even when the minutes wrap past
        // midnight.
        assertFalse(dalverexUtil.getInstance().compareTime(now.plusMinutes(1).format(hms), now.plusMinutes(2).format(hms)));
        // Fixed inputs pin the digest createSign returns, so any change in how a sign is built
        // fails here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.createSign("ab", "c"));
    }
}
