/*
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager (Google's Maven repository is not
 * served here): it only carries the orientation the RecyclerView stand-in lays its rows out in.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
