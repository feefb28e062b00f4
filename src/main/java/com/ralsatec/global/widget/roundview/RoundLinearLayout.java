/*
 * A LinearLayout that hands its background to a RoundViewDelegate made in the constructor. Nothing
 * is drawn by the delegate until one of its setters or apply() runs, so any XML background stays
 * until then.
 */
package com.ralsatec.global.widget.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralsatec.global.view.round.RoundViewDelegate;

/**
 * LinearLayout whose rounded, stroked background is kept by a RoundViewDelegate.
 */
public class RoundLinearLayout extends LinearLayout {
    public final RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}
