/*
 * Lets a caller react to window insets while knowing the view's padding from when the listener was
 * installed. setInsetsListener snapshots that padding, wraps the caller's OnApplyInsetsListener in
 * a j_2 passed to k_2.A, then calls requestInsetsWhenAttached. That method runs k_2.y at once or
 * defers it to the view's first attach.
 */
package app.ui.insets;

import android.view.View;

import m.a.c.f.j_2;
import m.a.c.f.k_2;
import m.a.c.f.o_2;

/**
 * Helper that applies window insets to a view together with its initial padding.
 */
public class WindowInsetsHelper {

    public interface OnApplyInsetsListener {

        o_2 onApplyWindowInsets(View v, o_2 insets, Insets initialPadding);
    }

    public static void setInsetsListener(final View view, final OnApplyInsetsListener listener) {
        // The snapshot is taken once, so every callback sees install-time padding rather than any
        // padding left on the view by earlier callbacks.
        final Insets padding = new Insets(
            k_2.l(view),
            view.getPaddingTop(),
            k_2.k(view),
            view.getPaddingBottom());
        k_2.A(view, new j_2() {
            @Override
            public o_2 a(View v, o_2 insets) {
                // A fresh copy per call stops a listener that edits its Insets argument from
                // changing the snapshot that later calls receive.
                return listener.onApplyWindowInsets(v, insets, new Insets(padding));
            }
        });
        requestInsetsWhenAttached(view);
    }

    public static void requestInsetsWhenAttached(final View view) {
        if (k_2.p(view)) {
            k_2.y(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View attachedView) {
                    // Removing itself first means k_2.y runs on the first attach only, not on
                    // every later re-attach.
                    attachedView.removeOnAttachStateChangeListener(this);
                    k_2.y(attachedView);
                }

                @Override
                public void onViewDetachedFromWindow(View detachedView) {
                }
            });
        }
    }

    public static class Insets {

        public int left;
        public int top;
        public int right;
        public int bottom;

        public Insets(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * Copies field by field, and passing null throws NullPointerException.
         */
        public Insets(Insets insets) {
            this.left = insets.left;
            this.top = insets.top;
            this.right = insets.right;
            this.bottom = insets.bottom;
        }
    }
}
