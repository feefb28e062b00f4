// Stand-in for Google Play Games v2 (com.google.android.gms.games), which is not served: the
// members the SDK calls only.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
