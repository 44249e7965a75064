package com.dalverex.Jp.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalverex.Jp.R;

/** The loading dialog shown while a login runs. */
public class j extends Dialog {
    j(Context context) {
        super(context, R.style.AlertDialog_PopupWindow);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.loading);
        layout.addView(text);
        setContentView(layout);
    }

    public static class a_2 {
        private final Context context;
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 b(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a_2 a(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public j a() {
            j dialog = new j(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
