/*
 * Shows the remembered account's name with a three-second countdown. Through the callback it then
 * reports whether to resume that login or to switch account. The name comes from the "LoginMemory"
 * preferences and is chosen by the stored login method. The dialog shows itself in the constructor
 * and closes only through its button or the countdown, each of which reports one result.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.R;
import com.dalverex.Jp.utils.CountdownView;
import com.dalverex.Jp.utils.SharedPreferencesUtils;

import java.util.List;

/** The auto-login prompt: names the saved account, then resumes its login unless the user switches account. */
public class AutoLoginDialog extends Dialog {
    private static final int SECONDS = 3;

    public interface Callback {
        /** 0: resume the saved login method; 1: switch account. */
        void onResult(int auto_return);
    }

    public AutoLoginDialog(Activity activity, final Callback callback) {
        super(activity, R.style.AlertDialog_PopupWindow);
        SharedPreferences preferences = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
        String method = preferences.getString("Auto_login", "");
        String name = preferences.getString("Phone_Num", "");
        // The phone number is the default. Method "2" reads a different stored name. Method "3",
        // which PasswordLogin writes, uses the first saved account, or "" when none is saved.
        if ("2".equals(method)) {
            name = preferences.getString("TapTapName", "");
        } else if ("3".equals(method)) {
            List<SavedAccount> saved = SharedPreferencesUtils.getSelectBean(activity, "selectaccount");
            name = saved == null || saved.isEmpty() ? "" : saved.get(0).getAccount();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 32, 48, 32);
        TextView text = new TextView(activity);
        text.setText(activity.getString(R.string.auto_login_as, name));
        layout.addView(text);
        final CountdownView countdown = new CountdownView(activity);
        layout.addView(countdown);
        Button switchAccount = new Button(activity);
        switchAccount.setText(R.string.switch_account);
        switchAccount.setOnClickListener(v -> {
            // Cancelling first stops the countdown from also reporting 0 after a switch.
            countdown.cancel();
            dismiss();
            callback.onResult(1);
        });
        layout.addView(switchAccount);
        setContentView(layout);
        // Not cancelable, so back or an outside tap cannot close it without a result.
        setCancelable(false);
        show();
        // Started after show, so the three seconds count while the dialog is visible.
        countdown.start(SECONDS, () -> {
            dismiss();
            callback.onResult(0);
        });
    }
}
