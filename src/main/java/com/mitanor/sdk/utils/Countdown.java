/*
 * Puts a 60-second lock on a button. The text is kept, the button is disabled and the remaining
 * seconds are shown on each tick. When the timer finishes, the button is enabled and its text
 * restored.
 */
package com.mitanor.sdk.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：倒计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class Countdown {

    private static final int SECONDS = 60;

    public static void start(final Button button) {
        // Captured before any change, so the finish step can put back the caller's text.
        final CharSequence text = button.getText();
        button.setEnabled(false);
        new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 在倒计时中被重新启用（比如手机号被改过）时，也保持不可点
                button.setEnabled(false);
                // Rounds up: with 59,980 ms left this shows 60, and with 1 ms left it shows 1,
                // never 0.
                button.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }
}
