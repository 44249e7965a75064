/*
 * Builds a progress spinner with a loading label. Callers outside the package get it only through
 * the Builder, since the constructor is package-private, and must show it themselves.
 */
package com.dalverex.Jp.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalverex.Jp.R;

/** The loading dialog shown while a login runs. */
public class LoadingDialog extends Dialog {
    LoadingDialog(Context context) {
        super(context, R.style.AlertDialog_PopupWindow);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.loading);
        layout.addView(text);
        setContentView(layout);
    }

    public static class Builder {
        private final Context context;
        /**
         * Both flags default to true, so an unconfigured builder gives a dialog that back or an
         * outside tap can close.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        /**
         * Each call makes a new dialog with the current flags; nothing is shown yet.
         */
        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
