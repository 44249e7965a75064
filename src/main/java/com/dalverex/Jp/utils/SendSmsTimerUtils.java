package com.dalverex.Jp.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class SendSmsTimerUtils extends CountDownTimer {
    private Button mButton;
    private int inFuture;
    private int downInterval;

    /**
     * inFuture and downInterval are background resource ids: the first is restored on finish, the
     * second shown while counting.
     */
    public SendSmsTimerUtils(Button button, long millisInFuture, long countDownInterval,
                             int inFuture, int downInterval) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        this.inFuture = inFuture;
        this.downInterval = downInterval;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false); //设置不能点击
        // Integer division truncates to whole seconds, e.g. 4999 ms shows "4".
        mButton.setText(millisUntilFinished / 1000 + ""); //设置倒计时时间

        //设置倒计时期间的背景，这时是不能点击的
        mButton.setBackgroundResource(downInterval);

    }

    @Override
    public void onFinish() {
        mButton.setText("获取验证码");
        mButton.setClickable(true); //重新获得点击
        mButton.setBackgroundResource(inFuture); //还原背景
    }
}
