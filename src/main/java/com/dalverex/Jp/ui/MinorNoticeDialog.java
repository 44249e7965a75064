/*
 * Constructing it shows the notice at once. The confirm button only dismisses it, and nothing else
 * can cancel it.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalverex.Jp.R;

/** Tells a minor that play is allowed only in the permitted hours. */
public class MinorNoticeDialog {
    public MinorNoticeDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.minor_notice)
                .setPositiveButton(R.string.confirm, null)
                .setCancelable(false)
                .show();
    }
}
