/*
 * Robolectric tests of ThirdController.loginThird for the GOOGLE and PLAY_GAME channels, run
 * inside a freshly set up HgActivity. setUp writes both web client ids into the app's meta-data
 * and clears the GoogleSignIn and PlayGames test fixtures, so each test chooses its own account or
 * player before starting a login. LoginRecorder captures whichever listener callback arrives, and
 * tests poll its done method through TestServer.waitFor because the outcome comes back
 * asynchronously. For Google, googleSignIn answers the started sign-in screen through the shadow
 * activity's receiveResult.
 */
package com.ralsatec.global.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Google and Play Games sign-in from ThirdController in the SDK's host activity, whose
 * onActivityResult brings the sign-in screen's answer back to the module.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    private ActivityController<HgActivity> controller;
    private HgActivity activity;

    /**
     * Keeps the outcome of each kind; a test reads the field it expects and asserts the others
     * stayed at their defaults.
     */
    static class LoginRecorder implements OnLoginListener {
        LoginResult succeeded;
        String failed;
        boolean cancelled;

        /**
         * Any one of the three outcomes ends the wait.
         */
        boolean done() {
            return succeeded != null || failed != null || cancelled;
        }

        @Override
        public void onLoginSucceed(ThirdChannel channel, LoginResult result) {
            succeeded = result;
        }

        @Override
        public void onLoginFailed(ThirdChannel channel, String message) {
            failed = message;
        }

        @Override
        public void onLoginCancel(ThirdChannel channel) {
            cancelled = true;
        }
    }

    @Before
    public void setUp() {
        // the pay type with no logged-in user: an empty host
        controller = Robolectric.buildActivity(HgActivity.class, new Intent().putExtra("type", 2)).setup();
        activity = controller.get();
        putMetaData("com.google.hr.services.web.client.id", "web-client-1.apps.example.com");
        putMetaData("com.google.play.game.web.client.id", "web-client-2.apps.example.com");
        // Both fixtures start empty so nothing an earlier test set is still signed in.
        GoogleSignIn.setTestAccount(null);
        PlayGames.setTestPlayer(null, null);
    }

    @After
    public void tearDown() {
        // Destroying the host after each test means the next buildActivity starts from a new
        // activity.
        controller.destroy();
    }

    private void putMetaData(String key, String value) {
        // Writes into the package manager's live ApplicationInfo for this package, so later reads
        // of its meta-data see the value.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // The bundle is null when the manifest declares no meta-data; creating it keeps putString
        // from failing.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /** Starts the Google sign-in; the sign-in screen answers with picked = an account chosen. */
    private LoginRecorder googleSignIn(boolean picked) {
        LoginRecorder recorder = new LoginRecorder();
        ThirdController.loginThird(activity, ThirdChannel.GOOGLE, recorder);
        ShadowActivity shadow = shadowOf(activity);
        // Waits up to 2 s for the module to start the sign-in screen for result; peek leaves the
        // intent queued for the get below.
        assertTrue(TestServer.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 2000));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // 1004 is the request code the test expects the Google module to use when starting the
        // sign-in screen.
        assertEquals(1004, started.requestCode);
        if (picked) {
            // RESULT_OK with the intent from GoogleSignIn.resultIntent carries back the test
            // account the caller set.
            shadow.receiveResult(started.intent, Activity.RESULT_OK, GoogleSignIn.resultIntent(started.intent));
        } else {
            // RESULT_CANCELED with no data stands for the user backing out of the account picker.
            shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
        // The 2 s bound keeps a callback that never arrives from hanging the test.
        assertTrue(TestServer.waitFor(recorder::done, 2000));
        return recorder;
    }

    @Test
    public void googleSignInGivesAccountToken() {
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("id-token-alice", "Alice", "alice@example.com"));

        LoginRecorder recorder = googleSignIn(true);

        assertNull(recorder.failed);
        assertEquals(ThirdChannel.GOOGLE, recorder.succeeded.getChannel());
        assertEquals("id-token-alice", recorder.succeeded.getAccessToken());
        assertEquals("Alice", recorder.succeeded.getUsername());
        assertEquals("alice@example.com", recorder.succeeded.getEmail());
    }

    @Test
    public void cancelledGoogleSignInReportsCancel() {
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("id-token-alice", "Alice", "alice@example.com"));

        // The account is set but the screen answers with a cancel, so a success could only come
        // from ignoring the result code.
        LoginRecorder recorder = googleSignIn(false);

        assertNull(recorder.succeeded);
        // the module reports the cancel through onLoginFailed with the cancel status text
        assertEquals("The sign in was cancelled by the user : 12501", recorder.failed);
    }

    @Test
    public void playGamesSignInGivesPlayerAndServerCode() {
        PlayGames.setTestPlayer("player-7", "Bob");
        LoginRecorder recorder = new LoginRecorder();

        // No sign-in screen is answered here, so the outcome comes from the PlayGames test player
        // alone.
        ThirdController.loginThird(activity, ThirdChannel.PLAY_GAME, recorder);

        assertTrue(TestServer.waitFor(recorder::done, 2000));
        assertEquals("player-7", recorder.succeeded.getOpenId());
        assertEquals("Bob", recorder.succeeded.getUsername());
        // Only checks that the token contains the player id, not its exact form.
        assertTrue(recorder.succeeded.getAccessToken().contains("player-7"));
    }

    @Test
    public void playGamesSignInWithNoPlayerReportsCancel() {
        // setUp left the test player null, so the sign-in finds no player and onLoginCancel, not
        // onLoginFailed, is expected.
        LoginRecorder recorder = new LoginRecorder();

        ThirdController.loginThird(activity, ThirdChannel.PLAY_GAME, recorder);

        assertTrue(TestServer.waitFor(recorder::done, 2000));
        assertTrue(recorder.cancelled);
        assertNull(recorder.succeeded);
    }
}
