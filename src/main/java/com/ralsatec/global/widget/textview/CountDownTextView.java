/*
 * A TextView that disables itself on start() and counts down 60 seconds, one tick per second
 * posted through the view. While it counts, setEnabled only records the wanted state. The last
 * tick restores the saved label and that state.
 */
package com.ralsatec.global.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "send code" button of the email screens. start() disables it and shows the seconds left
 * until a new code may be asked for; then the label and the wanted enabled state come back.
 */
public class CountDownTextView extends TextView {
    public static final int SECONDS = 60;

    private int secondsLeft;
    private CharSequence label;
    private boolean wantEnabled = true;

    /**
     * Each run lowers the count by one: from 60 it shows 59s, 58s and so on. On reaching 0 it
     * restores the label and enabled state instead of posting again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                setText(label);
                CountDownTextView.super.setEnabled(wantEnabled);
            } else {
                setText(secondsLeft + "s");
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // A second start during a count is ignored, so ticks never double up.
        if (isCounting()) {
            return;
        }
        label = getText();
        secondsLeft = SECONDS;
        super.setEnabled(false);
        setText(secondsLeft + "s");
        postDelayed(tick, 1000);
    }

    public boolean isCounting() {
        return secondsLeft > 0;
    }

    /**
     * While counting the button stays disabled; the state asked for applies when the count ends.
     */
    @Override
    public void setEnabled(boolean enabled) {
        wantEnabled = enabled;
        if (!isCounting()) {
            super.setEnabled(enabled);
        }
    }
}
