/*
 * The caller builds it with the button, the total time and the tick interval, then calls start,
 * and CountDownTimer drives onTick and onFinish. The button's text at construction is kept and put
 * back when the count ends.
 */
package com.selroza.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "get code" button: disabled and showing the seconds left until it ends, then
 * its own text again.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView button;
    private final CharSequence text;

    public CountDownTimerUtils(Context context, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up to whole seconds: 59001 ms left shows 60s, and 58000 ms shows 58s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
