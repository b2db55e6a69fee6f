/*
 * Drives the consent countdown on the privacy page. Each tick rewrites the agree button label with
 * the seconds left, and on finish the button is enabled, made fully opaque and given the click
 * handler that hands acceptance back to the caller.
 */
package com.calsafen.app.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

class ConsentCountDownTimer extends CountDownTimer {
    final PrivacyPolicyActivity activity;

    public ConsentCountDownTimer(PrivacyPolicyActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // 倒计时结束，启用同意按钮
        PrivacyPolicyActivity.getBtnAgree(activity).setEnabled(true);
        PrivacyPolicyActivity.getBtnAgree(activity).setText("同意");
        PrivacyPolicyActivity.getBtnAgree(activity).setAlpha(1.0f);
        PrivacyPolicyActivity.getBtnAgree(activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bumptech.glide.e_2.o("PrivacyPolicy", "用户点击同意按钮");
                // 返回同意结果
                Intent result = new Intent();
                // Acceptance and the disagree button both use RESULT_OK, so callers must read
                // privacy_accepted to tell them apart.
                result.putExtra("privacy_accepted", true);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
        com.bumptech.glide.e_2.o("PrivacyPolicy", "倒计时结束，同意按钮已启用");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 9,400 ms left shows as 9s.
        int seconds = (int) (millisUntilFinished / 1000);
        PrivacyPolicyActivity.getBtnAgree(activity).setText("同意 (" + seconds + "s)");
        com.bumptech.glide.e_2.o("PrivacyPolicy", "倒计时: " + seconds + "秒");
    }
}
