// Stand-in for the hidden-name view-inset helper m.a.c.f.j_2 (an apply-window-insets listener).
package m.a.c.f;

import android.view.View;

public interface j_2 {

    o_2 a(View view, o_2 insets);
}
