/*
 * Keeps one GradientDrawable as its view's background and rebuilds it from the colour, stroke and
 * radius fields whenever a setter runs. The fields are public, so a direct write shows only after
 * apply() is called.
 */
package com.ralsatec.global.view.round;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Draws a rounded background with a stroke behind its view; changing a colour redraws it.
 */
public class RoundViewDelegate {
    public final View view;
    public final GradientDrawable background = new GradientDrawable();
    public int backgroundColor = 0;
    public int strokeColor = 0;
    public int strokeWidth;
    public float cornerRadius;

    public RoundViewDelegate(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        // Stroke width is the density cut down to a whole number, never below 1 px: density 2.75
        // gives 2 px, and 0.75 gives 1 px.
        this.strokeWidth = Math.max(1, (int) density);
        // Radius is 8 dp in pixels, e.g. 24 at density 3.
        this.cornerRadius = 8 * density;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        apply();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        apply();
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        apply();
    }

    public void apply() {
        background.setColor(backgroundColor);
        background.setCornerRadius(cornerRadius);
        background.setStroke(strokeWidth, strokeColor);
        view.setBackground(background);
    }
}
