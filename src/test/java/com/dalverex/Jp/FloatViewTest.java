/*
 * Checks that a phone login, made from a dialog given a bound FloatViewService and a FloatView,
 * ends with that view attached to a window and shown.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.ui.FloatView;
import com.dalverex.Jp.ui.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The game's floating view after a login. */
public class FloatViewTest extends LoginTestBase {
    @Test
    public void loginPutsTheGamesFloatingViewOnScreen() {
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        // The binder hands back the service instance that is passed to the dialog, as a bound
        // client would get it.
        service = ((FloatViewService.FloatBinder) service.onBind(new Intent())).getService();
        FloatView floatView = new FloatView(activity);
        new LoginDialog(activity, listener, null, service, floatView);
        phoneLogin(ShadowDialog.getLatestDialog(), "13800000013");
        // The view is attached only after the login answer comes back, so wait for it.
        await(floatView::isAttachedToWindow);
        assertTrue(floatView.isShown());
    }
}
