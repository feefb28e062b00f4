// Stand-in for Google Play Games v2 (com.google.android.gms.games), which is not served: the
// members the SDK calls only.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
