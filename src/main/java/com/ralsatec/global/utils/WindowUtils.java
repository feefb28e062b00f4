/*
 * Styles a host activity's window in two steps, and both return at once on a null window.
 * prepareWindow must run before setContentView, because requestFeature throws once content is set.
 * applyWindowStyle only sets flags on the decor view, so it can run at any point after that.
 */
package com.ralsatec.global.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Window style of the SDK's host activity: no title, transparent over the game, full screen.
 */
public class WindowUtils {
    /** Before the content is set: no title bar and a transparent background. */
    public static void prepareWindow(Window window) {
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Hides the system bars (immersive, so a swipe shows them for a moment). */
    public static void applyWindowStyle(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT_ flags lay the content out as if the bars were hidden, so it does not shift
        // when they show or hide; the other flags do the hiding.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
