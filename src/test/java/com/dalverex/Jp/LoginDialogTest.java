/*
 * Checks how the phone dialog lays itself out and what it shows. In portrait it sits at the bottom
 * at full width; in landscape it is centred at half the screen's width. Values in preferences fill
 * the number field and show or hide the TapTap button and the consent line. Also checks that a
 * null listener stops both constructors from showing anything, and that MResource finds resource
 * ids by type and name.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalverex.Jp.ui.LoginDialog;
import com.dalverex.Jp.utils.MResource;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Opening the phone dialog, and finding resources by name. */
public class LoginDialogTest extends LoginTestBase {
    @Test
    public void portraitDialogShowsSavedNumberAndFollowsTheSwitches() {
        // taptapLoginSwitch set to 0 hides the TapTap button. With show_privacy_policy unset, the
        // consent line is hidden too.
        prefs().edit().putString("Phone_Num", "13800000001").putString("taptapLoginSwitch", "0").commit();
        Dialog dialog = open();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width);
        assertEquals("13800000001", ((EditText) dialog.findViewById(R.id.Phone_num_tips)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tapap_login).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.yinsi_text).getVisibility());
    }

    /**
     * The land qualifier runs this test in a landscape configuration.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeDialogIsCentredHalfWidthWithConsentLine() {
        prefs().edit().putString("show_privacy_policy", "1").commit();
        Dialog dialog = open();
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.CENTER_VERTICAL, window.gravity);
        // Half of the screen's width in pixels, set on the window itself.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, window.width);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yinsi_text).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tapap_login).getVisibility());
    }

    @Test
    public void nullListenerShowsAndPostsNothing() {
        new LoginDialog(activity, null, null, null, null);
        new LoginDialog(activity, "role", null);
        // A second of posted work still brings no dialog and no toast.
        pass(1);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(toast());
    }

    @Test
    public void resourcesAreFoundByNameAndUnknownNamesGiveZero() {
        assertEquals(R.layout.dialog_phone_login, MResource.getIdByName(activity, "layout", "dialog_phone_login"));
        assertEquals(R.id.YinSi, MResource.getIdByName(activity, "id", "YinSi"));
        assertEquals(R.string.login_success, MResource.getIdByName(activity, "string", "login_success"));
        // Unknown names and unknown types both give 0 rather than an error.
        assertEquals(0, MResource.getIdByName(activity, "string", "no_such_string"));
        assertEquals(0, MResource.getIdByName(activity, "no_such_type", "login_success"));
    }
}
