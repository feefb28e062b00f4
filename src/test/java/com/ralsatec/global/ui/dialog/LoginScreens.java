/*
 * Builds the shared setup for the login tests in its constructor: a fixed ANDROID_ID, a plain game
 * Activity, SDKManager.init against the server's config, then startLogin so the game's listener
 * appends to results. Tests then call open to build HgActivity, top to reach the live dialog,
 * click, type and await to drive it, and awaitResult with assertLoggedIn to read what the listener
 * heard. hg always holds the last HgActivity opened, and top and click act on that one.
 */
package com.ralsatec.global.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.ralsatec.global.HgActivity;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.stub.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the login screens: the stand-in server, the SDK's init, a game activity whose
 * login listener records what it hears, and HgActivity opened by type with its top dialog.
 */
public class LoginScreens {
    public final ApiServer server = TestServer.start();
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity game;
    public final List<Intent> results = new ArrayList<>();
    public ActivityController<HgActivity> hg;

    public LoginScreens() {
        // "device-1" is the id that guest logins are keyed by; tests look up
        // guestAccount("device-1") after logging in.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        List<Intent> init = new ArrayList<>();
        SDKManager.init(game, TestServer.config(server), init::add);
        // Init reports through its own callback; waiting for it before startLogin means every test
        // begins with the SDK ready.
        assertTrue(TestServer.waitFor(() -> !init.isEmpty()));
        startLogin();
    }

    public void startLogin() {
        // Clearing results before rearming the listener means results.get(0) is always the first
        // report of the current login.
        results.clear();
        Global.getInstance().resetForStartLogin(game, results::add);
    }

    public HgActivity open(int type) {
        // The "type" extra selects which screen HgActivity shows.
        return open(new Intent(app, HgActivity.class).putExtra("type", type));
    }

    public HgActivity open(Intent intent) {
        hg = Robolectric.buildActivity(HgActivity.class, intent).setup();
        // Idling after setup lets posted work and server replies run, so the first dialog, if any,
        // is on top when open returns.
        idle();
        return hg.get();
    }

    public static void idle() {
        // The condition never holds, so waitFor simply waits its 50 ms, giving background replies
        // and posted UI work time to land.
        TestServer.waitFor(() -> false, 50);
    }

    public BaseDialog top() {
        // Returns null when no dialog is live, as during an auto-login.
        return DialogLauncher.peekLive(hg.get());
    }

    public void click(int id) {
        top().findTaggedView(id).performClick();
    }

    public void type(int id, String text) {
        ((EditText) top().findTaggedView(id)).setText(text);
    }

    public void await(Class<? extends BaseDialog> dialog) {
        assertTrue("no " + dialog.getSimpleName(), TestServer.waitFor(() -> dialog.isInstance(top())));
    }

    /** Waits for the host to close, closes it as Android would, and returns what the game heard. */
    public Intent awaitResult() {
        // The host either finishes or reports first; a finishing host is taken through pause, stop
        // and destroy, so any report made while it closes reaches results before the second wait.
        assertTrue("host not closing", TestServer.waitFor(() -> hg.get().isFinishing() || !results.isEmpty()));
        if (hg.get().isFinishing()) {
            hg.pause().stop().destroy();
        }
        assertTrue("no result", TestServer.waitFor(() -> !results.isEmpty()));
        return results.get(0);
    }

    public void assertLoggedIn(ApiServer.Account account, Intent result) {
        // The result's msg is used as the assertion message, so a refused login shows the server's
        // text.
        assertEquals(result.getStringExtra("msg"), 0, result.getIntExtra("state", -1));
        assertEquals(account.suid, result.getStringExtra("uid"));
        assertEquals(account.token, result.getStringExtra("token"));
    }
}
