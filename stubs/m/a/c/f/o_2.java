// Stand-in for the hidden-name view-inset helper m.a.c.f.o_2: holds the platform WindowInsets.
package m.a.c.f;

import android.view.WindowInsets;

public class o_2 {

    private final WindowInsets insets;

    public o_2(WindowInsets insets) {
        this.insets = insets;
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }
}
