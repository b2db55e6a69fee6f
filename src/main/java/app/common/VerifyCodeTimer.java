/*
 * Counts down 60 seconds on a button in one-second ticks. While it runs, the button is disabled
 * and shows the seconds left; at the end it is enabled again with "获取验证码".
 */
package app.common;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 短信验证码倒计时
 */
public final class VerifyCodeTimer extends CountDownTimer {
    public final Button button;

    public VerifyCodeTimer(Button button) {
        super(60000L, 1000L);
        this.button = button;
    }

    @Override
    public final void onFinish() {
        Button button = this.button;
        button.setEnabled(true);
        button.setText("获取验证码");
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        Button button = this.button;
        button.setEnabled(false);
        // Integer division drops the fraction, so 59400 ms shows "59s".
        button.setText((millisUntilFinished / 1000) + "s");
    }
}
