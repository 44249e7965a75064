/*
 * Shows the float_view drawable. Its Activity context lets FloatViewService reach that Activity's
 * content frame.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.widget.ImageView;

import com.dalverex.Jp.R;

/** The floating view a game creates with its Activity; FloatViewService shows it after a login. */
public class FloatView extends ImageView {
    public FloatView(Activity activity) {
        super(activity);
        setImageResource(R.drawable.float_view);
    }
}
