// Stand-in for Google Play Games v2 (com.google.android.gms.games), which is not served: the
// members the SDK calls only.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in gives the player that a test or the example set with setTestPlayer; with none set the
 * sign-in is declined. Each server-side access request gives a new auth code for that player.
 */
public final class PlayGames {
    private static String testPlayerId;
    private static String testPlayerName;
    private static boolean signedIn;
    private static int codeCount;

    private PlayGames() {
    }

    /**
     * Tests and the example only: the player the next sign-in gives (null id: declined).
     */
    public static void setTestPlayer(String playerId, String displayName) {
        testPlayerId = playerId;
        testPlayerName = displayName;
        signedIn = false;
    }

    private static ApiException notSignedIn() {
        return new ApiException(CommonStatusCodes.API_NOT_CONNECTED, "Not signed in");
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.initialized && signedIn));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                signedIn = PlayGamesSdk.initialized && testPlayerId != null;
                return Tasks.forResult(new AuthenticationResult(signedIn));
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                // forceRefreshToken is ignored here, unlike Play Games, where it makes the code's
                // exchange give a refresh token again.
                if (!signedIn) {
                    return Tasks.forException(notSignedIn());
                }
                codeCount++;
                return Tasks.forResult("4/" + serverClientId.hashCode() + "-" + testPlayerId + "-" + codeCount);
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return () -> {
            if (!signedIn) {
                return Tasks.forException(notSignedIn());
            }
            final String id = testPlayerId;
            final String name = testPlayerName;
            return Tasks.forResult(new Player() {
                @Override
                public String getPlayerId() {
                    return id;
                }

                @Override
                public String getDisplayName() {
                    return name;
                }
            });
        };
    }
}
