/*
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager (Google's Maven repository is not
 * served here): the RecyclerView stand-in lays its rows out vertically, the one orientation the
 * SDK asks for.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    /**
     * Orientation and reverseLayout are ignored here, unlike the real class, which applies both.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
