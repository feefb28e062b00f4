/*
 * Signs the player in to Google Play Games and reports the result as a LoginResult through the
 * caller's listener. init must run first so the Play Games SDK is initialized on the activity.
 * login checks for an existing authentication and otherwise starts interactive sign-in. Either
 * success path goes to toLogin, which requests server-side access with the configured web client
 * id and then fetches the current player. Each step runs in an asynchronous completion callback
 * and ends in at most one listener call.
 */
package com.ralsatec.global.third.playgame;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class ThirdPlayGame extends BaseThird {

    private static final String TAG = "hgsdk.google.play.game";

    public ThirdPlayGame(Activity activity) {
        super(activity);
    }

    @Override
    public void init(Map<String, Object> appSettings) {
        Log.d(TAG, "init.");
        PlayGamesSdk.initialize(getActivity());
    }

    /**
     * Always false, so this channel never reports a stored session.
     */
    @Override
    public boolean isSessionValid() {
        return false;
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.PLAY_GAME;
    }

    @Override
    public void login(final OnLoginListener listener) {
        Log.d(TAG, "start google play game login.");
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mActivity);
        // A failed check counts as not authenticated, so it falls through to interactive sign-in
        // instead of failing outright.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated =
                    (task.isSuccessful() && task.getResult().isAuthenticated());

            if (isAuthenticated) {
                toLogin(listener);
            } else {
                // Not signed in yet: start the interactive sign-in flow.
                gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                    boolean isSignedIn = signInTask.isSuccessful() && signInTask.getResult().isAuthenticated();
                    Log.d(TAG, "isAuthenticated:" + isSignedIn);
                    if (isSignedIn) {
                        // Continue with Play Games Services
                        toLogin(listener);
                    } else {
                        // A sign-in that fails, or that leaves the player unauthenticated, is
                        // reported as a cancel rather than a failure.
                        if (listener != null) {
                            listener.onLoginCancel(getChannel());
                        }
                    }
                });
            }
        });


    }

    private void toLogin(OnLoginListener listener) {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mActivity);
        // The web client id comes from manifest meta-data. An empty value, or the placeholder left
        // unreplaced by the build, ends the login with a configuration error before any network
        // request.
        String webId = CommonUtils.getMetaData(mActivity, "com.google.play.game.web.client.id");
        if (TextUtils.isEmpty(webId) || "{global_google_play_game_web_id}".equals(webId)) {
            Logger.d(TAG, "play game ...client id is empty, return");
            listener.onLoginFailed(getChannel(), "请前往中台完善Google Play Game登录方式的参数配置，并重新出包测试。");
            return;
        }
        // Passing true for forceRefreshToken requests a fresh refresh token on every login. The
        // server auth code returned on success is later stored as the result's access token.
        gamesSignInClient.requestServerSideAccess(webId,
                true /* forceRefreshToken */).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String serverAuthToken = task.getResult();
                PlayGames.getPlayersClient(getActivity()).getCurrentPlayer()
                        .addOnCompleteListener(playerTask -> {
                            if (playerTask.isSuccessful()) {
                                String playerId = playerTask.getResult().getPlayerId();
                                // The player id fills both uid and openId, the display name
                                // becomes the username, and the server auth code from the previous
                                // step becomes the access token.
                                LoginResult result = new LoginResult(getChannel());
                                result.setUid(playerId);
                                result.setOpenId(playerId);
                                result.setAccessToken(serverAuthToken);
                                result.setUsername(playerTask.getResult().getDisplayName());
                                Log.i(TAG, "id:" + playerId + "\n" +
                                        "name:" + playerTask.getResult().getDisplayName());
                                if (listener != null) {
                                    listener.onLoginSucceed(getChannel(), result);
                                }
                            } else {
                                Log.d(TAG, "error:" + playerTask.getException());
                                if (listener != null) {
                                    listener.onLoginFailed(getChannel(), "get user player id error:" + playerTask.getException().getMessage());
                                }
                            }
                        });
            } else {
                // A failed server-access request skips the player lookup and reports the exception
                // message as a login failure.
                Log.d(TAG, "error:" + task.getException());
                if (listener != null) {
                    listener.onLoginFailed(getChannel(), "get Google Play Game serverAuthToken error:" + task.getException().getMessage());
                }
            }
        });
    }
}
