// Stand-in for Google Play Games v2 (com.google.android.gms.games), which is not served: the
// members the SDK calls only.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();
}
