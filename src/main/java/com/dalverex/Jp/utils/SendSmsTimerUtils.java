/*
 * Turns a button into a countdown for resending a verification code. While the timer runs, the
 * button cannot be clicked and shows the remaining seconds on the counting background; when the
 * timer ends, the label, clickability and finished background are restored. The caller starts it
 * with start().
 */
package com.dalverex.Jp.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class SendSmsTimerUtils extends CountDownTimer {
    private Button mButton;
    private int finishedBackground;
    private int countingBackground;

    /** The two backgrounds are drawable resource ids. */
    public SendSmsTimerUtils(Button button, long millisInFuture, long countDownInterval,
                             int finishedBackground, int countingBackground) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        this.finishedBackground = finishedBackground;
        this.countingBackground = countingBackground;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false); //设置不能点击
        // Integer division truncates, so 59,600 ms shows "59".
        mButton.setText(millisUntilFinished / 1000 + ""); //设置倒计时时间

        //设置倒计时期间的背景，这时是不能点击的
        mButton.setBackgroundResource(countingBackground);

    }

    @Override
    public void onFinish() {
        mButton.setText("获取验证码");
        mButton.setClickable(true); //重新获得点击
        mButton.setBackgroundResource(finishedBackground); //还原背景
    }
}
