/*
 * Counts down whole seconds with a CountDownTimer, updating its own text. It runs the action once
 * at zero, unless cancel came first.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/** Shows the seconds left and runs an action when they are up. */
public class CountdownView extends TextView {
    private CountDownTimer timer;

    public CountdownView(Context context) {
        super(context);
    }

    public void start(int seconds, final Runnable onFinish) {
        setText(String.valueOf(seconds));
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 2995 ms left shows 3 and 1990 ms shows 2, rather than dropping a
                // second early.
                setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setText("0");
                onFinish.run();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
