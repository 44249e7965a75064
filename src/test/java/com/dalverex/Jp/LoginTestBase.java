/*
 * Sets up each test with a fresh local account server, the SDK's singleton pointed at it, and a
 * plain Activity. It gives tests a player's steps as methods: open the phone dialog, log in by SMS
 * code, fill form dialogs, register a new number, resume a saved login. Every login the SDK
 * reports goes through listener into uids, so tests count logins by its size and compare uids by
 * position. Steps that depend on the server use await, while pass moves the main looper's clock
 * for countdowns and click spacing.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.ui.LoginDialog;
import com.dalverex.Jp.utils.ButtonUtil;
import com.dalverex.Jp.utils.dalverexUtil;
import com.taptap.sdk.TapLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/** A game Activity, the stand-in account server, and steps a player takes in the SDK's dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    /**
     * An 18-character ID number whose birth-date digits make the holder an adult, so real-name
     * steps pass without minors' rules.
     */
    static final String ADULT_ID = "110101199003071234";

    AccountServer server;
    Activity activity;
    /**
     * Each uid handed to listener, in arrival order; the sign is ignored.
     */
    final List<String> uids = new ArrayList<>();
    final OnLoginListener listener = (uid, sign) -> uids.add(uid);

    @Before
    public void startGame() throws Exception {
        // A new server for each test, so accounts, codes and tokens never carry over; the SDK
        // singleton is then pointed at its port.
        server = new AccountServer("YOUR_SIGN_KEY");
        dalverexUtil.getInstance().setServerUrl(server.url());
        dalverexUtil.getInstance().GAME_ID = "1001";
        dalverexUtil.getInstance().CLIENT_SECRET = "game-secret";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with no TapTap account; tests set one when a sign-in must succeed.
        TapLoginHelper.setAccount(null, null);
        ButtonUtil.isFastDoubleClick(0);
    }

    @After
    public void stopServer() {
        // Frees the server's port after each test.
        server.stop();
    }

    SharedPreferences prefs() {
        // The preferences file the SDK keeps its login state in: saved number, login method, token
        // and switches.
        return activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds (answers arrive from OkHttp's thread). */
    static void await(BooleanSupplier done) {
        // Up to 1000 rounds of 10 ms, about ten seconds. Each round runs whatever the network
        // callbacks posted to the main looper. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void pass(int seconds) {
        // Moves the main looper's clock forward, running delayed posts such as countdowns at once.
        // It doesn't wait for the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String toast() {
        // Null if no toast was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The phone dialog as a game opens it, with no saved login method to resume. */
    Dialog open() {
        // Without a saved method the constructor shows the phone dialog straight away, so the
        // latest dialog is that one.
        prefs().edit().remove("Auto_login").commit();
        new LoginDialog(activity, listener, null, null, null);
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Gets a code for the number and logs in with it from the phone dialog. */
    void phoneLogin(Dialog dialog, String number) {
        type(dialog, R.id.Phone_num_tips, number);
        dialog.findViewById(R.id.get_phone_code).performClick();
        await(() -> server.sms(number) != null);
        type(dialog, R.id.edt_phone_code, server.sms(number));
        // Two seconds between the code tap and the confirm tap, so the confirm tap isn't dropped
        // as a quick second tap.
        pass(2);
        dialog.findViewById(R.id.confirm_login).performClick();
    }

    /** Types into the latest form dialog's fields in order and taps its button. */
    static AlertDialog fill(String... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        // Fields are matched to values in view-tree order. Extra fields keep their text; more
        // values than fields throws.
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returned so callers can check it closed, or wait for a newer dialog to replace it.
        return dialog;
    }

    /**
     * Depth-first, parent before children, so results follow the layout's order.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** A new number's first login: phone code, set password, real name with an adult's ID number. */
    String register(String number, String password) {
        int before = uids.size();
        Dialog login = open();
        phoneLogin(login, number);
        // The phone dialog closes when the login answer arrives and the new account is asked for a
        // password.
        await(() -> !login.isShowing());
        AlertDialog setPassword = fill(password);
        // The set-password form gives way to the real-name form once the server accepts.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != setPassword);
        fill("张三", ADULT_ID);
        // The login is reported only after the real name is accepted.
        await(() -> uids.size() == before + 1);
        return uids.get(before);
    }

    /** A new start shows the prompt; after its countdown the saved method logs in without the phone dialog. */
    void resume(String uid) {
        int before = uids.size();
        // Auto_login stays as the earlier login saved it, so the prompt is shown and the phone
        // dialog is built hidden behind it.
        new LoginDialog(activity, listener, null, null, null);
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Four seconds outlast the countdown; the saved method's request still needs await.
        pass(4);
        await(() -> uids.size() == before + 1);
        assertEquals(uid, uids.get(before));
        assertFalse(prompt.isShowing());
        assertFalse(phone.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
