/*
 * Checks three parts of the phone dialog. The consent tick must be set before a code is sent or
 * TapTap is tried. The two agreement links must start pages showing their text. The drop-down of
 * saved numbers must fill the number field or delete an entry. Consent state is kept in
 * preferences, so a later dialog reads what an earlier one wrote. Saved numbers come from
 * register, which runs full first logins.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalverex.Jp.ui.PrivacyActivity;
import com.dalverex.Jp.ui.ProtocolActivity;
import com.dalverex.Jp.ui.SavedAccount;
import com.dalverex.Jp.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Consent, the agreement pages and the saved-number drop-down. */
public class AgreementAndSavedNumbersTest extends LoginTestBase {
    /**
     * Returns the drawable resource the consent tick's image was last set from, so tests can tell
     * its two states apart: weixuan before the first tap, xuanzhong after it.
     */
    private static int tick(Dialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.cb_yszc)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void consentRefusesUntilTickedAndTheTickIsKept() {
        // With the privacy policy switched on, both the code button and the TapTap button must
        // refuse until the tick is set.
        prefs().edit().putString("show_privacy_policy", "1").commit();
        Dialog dialog = open();
        type(dialog, R.id.Phone_num_tips, "13800000010");
        dialog.findViewById(R.id.get_phone_code).performClick();
        // Only that some toast appeared is checked, not its text.
        assertNotNull(toast());
        // Cleared so the next assert sees only the TapTap button's toast.
        ShadowToast.reset();
        dialog.findViewById(R.id.tapap_login).performClick();
        assertNotNull(toast());
        assertTrue(dialog.isShowing());
        // Let a second of posted work run; the server still holds no code for the number, so none
        // was issued.
        pass(1);
        assertNull(server.sms("13800000010"));
        assertEquals(R.drawable.weixuan, tick(dialog));

        // A tap flips the tick, and the same code request now goes through.
        dialog.findViewById(R.id.cb_yszc).performClick();
        assertEquals(R.drawable.xuanzhong, tick(dialog));
        dialog.findViewById(R.id.get_phone_code).performClick();
        await(() -> server.sms("13800000010") != null);

        Dialog again = open();
        // A new dialog opens already ticked, so the state outlived the first dialog.
        assertEquals(R.drawable.xuanzhong, tick(again));
        again.findViewById(R.id.cb_yszc).performClick();
        assertEquals(R.drawable.weixuan, tick(again));
        // Unticking is stored under check_yszc. The default of true makes this assert fail if
        // nothing was stored.
        assertFalse(prefs().getBoolean("check_yszc", true));
    }

    @Test
    public void agreementLinksOpenPagesShowingTheirText() {
        // The consent text holds clickable spans, taken in order: the protocol page's link first,
        // then the privacy page's.
        TextView yinsi = open().findViewById(R.id.YinSi);
        ClickableSpan[] links = ((Spanned) yinsi.getText()).getSpans(0, yinsi.length(), ClickableSpan.class);
        Class<?>[] pages = {ProtocolActivity.class, PrivacyActivity.class};
        int[][] texts = {{R.string.protocol_title, R.string.protocol_text}, {R.string.privacy_title, R.string.privacy_text}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(yinsi);
            // Robolectric records the started intent instead of showing a page. The test reads the
            // intent back and builds the named page from it to check the page's title and body
            // text.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<Activity>) pages[i], started).setup().get();
            assertEquals(activity.getString(texts[i][0]), page.getTitle().toString());
            List<TextView> views = new ArrayList<>();
            collect(page.getWindow().getDecorView(), TextView.class, views);
            String text = activity.getString(texts[i][1]);
            assertTrue(views.stream().anyMatch(v -> v.getText().toString().equals(text)));
        }
    }

    @Test
    public void dropDownListsPicksAndDeletesSavedNumbers() {
        Dialog empty = open();
        // The selector toggles the popup: the first tap shows it and a second hides it. With
        // nothing saved, its list is empty.
        empty.findViewById(R.id.select_loginaccount_rl).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0, ((ListView) popup.getContentView()).getAdapter().getCount());
        empty.findViewById(R.id.select_loginaccount_rl).performClick();
        assertFalse(popup.isShowing());

        // Each registration saves its number, and the newest is listed first.
        register("13800000011", "p1");
        register("13800000012", "p2");
        Dialog dialog = open();
        dialog.findViewById(R.id.select_loginaccount_rl).performClick();
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13800000012", ((SavedAccount) list.getAdapter().getItem(0)).getAccount());
        // Picking row 1 puts the older number into the field.
        list.performItemClick(null, 1, 1);
        EditText number = dialog.findViewById(R.id.Phone_num_tips);
        assertEquals("13800000011", number.getText().toString());

        // Reopens the list. The row view is then built anew from the adapter, and child 1 of that
        // row is tapped as its delete control, removing 13800000011 from storage and from the
        // adapter.
        dialog.findViewById(R.id.select_loginaccount_rl).performClick();
        ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
        List<SavedAccount> saved = SharedPreferencesUtils.getSelectBean(activity, "selectphone");
        assertEquals(1, saved.size());
        assertEquals("13800000012", saved.get(0).getAccount());
        // The field that held the deleted number now shows the one left.
        assertEquals("13800000012", number.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
    }
}
