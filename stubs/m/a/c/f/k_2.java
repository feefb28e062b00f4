// Stand-in for the hidden-name view-inset helper m.a.c.f.k_2: static view helpers on the
// platform's View and WindowInsets APIs.
package m.a.c.f;

import android.view.View;
import android.view.WindowInsets;

public final class k_2 {

    private k_2() {
    }

    /** Start padding. */
    public static int l(View view) {
        return view.getPaddingStart();
    }

    /** End padding. */
    public static int k(View view) {
        return view.getPaddingEnd();
    }

    /** Sets (or clears with null) the apply-window-insets listener. */
    public static void A(View view, final j_2 listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                o_2 result = listener.a(v, new o_2(insets));
                return result != null ? result.toWindowInsets() : insets;
            }
        });
    }

    /** Whether the view is attached to a window. */
    public static boolean p(View view) {
        return view.isAttachedToWindow();
    }

    /** Asks for a new dispatch of the window insets. */
    public static void y(View view) {
        view.requestApplyInsets();
    }
}
