/*
 * Runs a countdown on a button-like view: it disables the view at construction, writes the
 * remaining seconds into it on each tick, and restores its label and enabled state on finish. The
 * timer does not start itself; start() must still be called on it.
 */
package com.renveza.shherp.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class CodeCountDownTimer extends CountDownTimer {
    private View view;
    private String finishText;
    private OnTimerFinishListener listener;

    public CodeCountDownTimer(View view, String finishText, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.finishText = finishText;
        view.setEnabled(false);
    }

    @Override
    public void onFinish() {
        String text = finishText==null||finishText.isEmpty() ? "获取验证码" : finishText;
        if (view instanceof TextView)
            ((TextView) view).setText(text);
        // The view is re-enabled before the listener runs, so the listener sees it already usable.
        view.setEnabled(true);
        if (listener != null)
            listener.onTimerFinish(view);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds are truncated, so 59999 ms left shows "(59)s重新发送".
        String text = "(" + millisUntilFinished / 1000 + ")s重新发送";
        if (view instanceof TextView)
            ((TextView) view).setText(text);
    }
    public interface OnTimerFinishListener{
        void onTimerFinish(View view);
    }
}
