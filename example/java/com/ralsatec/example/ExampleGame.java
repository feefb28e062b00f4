/*
 * Runs one scripted game session against a local API server inside Robolectric and prints what the
 * player would see. run() drives the steps in order: server, device id, a host Activity, SDK init,
 * listeners, an optional guest login, the chosen HgActivity screen, an optional Google sign-in
 * reply, and finally a dump of the visible text. All listeners share the heard counter. Each
 * waitFor compares heard with a snapshot taken just before its step, so a wait ends on the first
 * new result. Each launch() consumes the Intent queued by the HgActivity.start call just before
 * it, so every launch must follow a start.
 */
package com.ralsatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralsatec.global.Config;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.stub.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * A short example game: it does the game's part only. It starts the stand-in API server,
 * initialises the SDK with a Config pointing at it, sets its listeners, opens the HgActivity type
 * given by the property "example.type" (0, the login screen, by default) and prints what the screen
 * shows and what the listeners receive. Before a type whose screen needs a player (1, 2, 4, 8, 11,
 * 12, 13) it logs in as a guest; types 3, 4 and 5 take the Google channel, whose sign-in gives an
 * example account. Type 2 opens the pay list for an order.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * The Robolectric application; its content resolver, package manager and shadow supply the
     * device id, the manifest metadata and the started Intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Number of listener results received so far, across all listeners; it only grows, so waits
     * compare it with an earlier value.
     */
    private int heard;

    @Test
    public void run() {
        // The screen type comes from a system property and defaults to 0; a value that is not an
        // integer makes parseInt throw before anything starts.
        int type = Integer.parseInt(System.getProperty("example.type", "0"));
        ApiServer server = new ApiServer();
        // Started before init, because init sends its first request to server.getBaseUrl() right
        // away.
        server.start();
        // The device's id, which Robolectric's device leaves empty; the guest account is bound to it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // A plain Activity, taken through create, start and resume by setup(), plays the game's
        // activity that opens SDK screens.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        Config config = new Config().setGameId("1001").setProjectId("2001").setProductCode("demo")
                .setProductKey("demo-key").setUrlServer(server.getBaseUrl());
        // Init's listener fires first, so heard goes from 0 to 1 when the server answers, whether
        // the answer is success or failure.
        SDKManager.init(game, config, listener("init"));
        // Waits at most two seconds; if init never answers, the run goes on anyway.
        waitFor(() -> heard > 0);
        Global.getInstance().setLoginListener(listener("login"));
        Global.getInstance().setPayListener(listener("pay"));
        Global.getInstance().setBindListener(listener("bind"));

        // Types 3, 4 and 5 open through the third-party entry and need the sign-in reply further
        // down.
        boolean third = type == 3 || type == 4 || type == 5;
        if (type == 1 || type == 2 || type == 4 || type == 8 || type == 11 || type == 12 || type == 13) {
            HgActivity.startWithType(game, 0);
            ActivityController<HgActivity> login = launch();
            System.out.println("== the player taps the guest login");
            // The login screen is expected to show a dialog; layout_tourist is the guest login
            // control clicked on it.
            lastDialogView().findViewById(R.id.layout_tourist).performClick();
            int before = heard;
            // Stops on the login listener's result or when the login screen starts finishing,
            // whichever comes first.
            waitFor(() -> heard > before || login.get().isFinishing());
            // The login screen is torn down so it does not stay in front of the next screen.
            login.pause().stop().destroy();
            // Waits again in case the screen finished before its listener was heard; if the result
            // already came, this returns after one idle.
            waitFor(() -> heard > before);
        }
        if (type == 2) {
            HgActivity.startWithData(game, 2, new OrderInfo().setGoodsId("com.example.gem60").setCpOrder("cp-1")
                    .setRoleId("r1").setRoleName("Hero").setServerId("s1").setServerName("Server 1"));
        } else if (third) {
            // The game's manifest names its Google web client id; the player's Google account.
            Bundle meta = new Bundle();
            meta.putString("com.google.hr.services.web.client.id", "example-client");
            // Robolectric's mutable package info lets the run put that metadata on its own
            // application before the screen reads it.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData = meta;
            GoogleSignIn.setTestAccount(new GoogleSignInAccount("example-google-token", "Example Player", "player@example.com"));
            // The third-party entry gets the type together with the Google channel's int value.
            HgActivity.startWithThird(game, type, ThirdChannel.GOOGLE.getValueInt());
        } else {
            HgActivity.startWithType(game, type);
        }
        // Launches whatever the branch above started, then runs the looper for two seconds so the
        // screen's first requests finish.
        ActivityController<HgActivity> screen = launch();
        if (third) {
            System.out.println("== the player picks the Google account");
            ShadowActivity shadow = shadowOf(screen.get());
            // The Google sign-in Intent that the screen started for a result; it is answered
            // directly here, without showing any UI.
            ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
            int before = heard;
            // Answering RESULT_OK with the result Intent built for that sign-in returns the
            // account set earlier, as if the player had picked it.
            shadow.receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignIn.resultIntent(signIn.intent));
            waitFor(() -> heard > before);
        }
        System.out.println("== HgActivity type " + type + " shows:");
        // Type 2's pay list is always printed from the activity window; other types print the
        // topmost showing dialog when there is one.
        if (type != 2 && lastDialog() != null) {
            print(lastDialogView(), "  ");
        } else {
            print(screen.get().getWindow().getDecorView(), "  ");
        }
        // Stopped only at the end of a normal run; an exception earlier leaves the server running.
        server.stop();
    }

    /**
     * Builds a listener that counts each result in heard and prints the result's extras as
     * key=value pairs under the given name.
     */
    private OnResultListener listener(final String name) {
        return new OnResultListener() {
            @Override
            public void onResult(Intent result) {
                heard++;
                // A null Intent, or one without extras, prints just the name.
                Bundle extras = result == null ? null : result.getExtras();
                StringBuilder text = new StringBuilder();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        text.append(' ').append(key).append('=').append(extras.get(key));
                    }
                }
                System.out.println("== " + name + " listener:" + text);
            }
        };
    }

    private ActivityController<HgActivity> launch() {
        // getNextStartedActivity takes the Intent queued by the last start call and removes it
        // from the shadow, so HgActivity is built with exactly that Intent; with none queued it
        // would be null.
        ActivityController<HgActivity> controller = Robolectric.buildActivity(HgActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The condition is never true, so this always runs the main looper for the full two
        // seconds.
        waitFor(() -> false);
        return controller;
    }

    /** The dialog shown last that is still showing, or null. */
    private static Dialog lastDialog() {
        // Walks from the newest shown dialog back to the oldest, skipping dialogs already
        // dismissed.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i).isShowing()) {
                return ShadowDialog.getShownDialogs().get(i);
            }
        }
        return null;
    }

    /**
     * Callers use this only where a dialog is known to be showing, since lastDialog returns null
     * otherwise.
     */
    private static View lastDialogView() {
        return lastDialog().getWindow().getDecorView();
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print as well; empty text is
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            // A WebView prints the last URL Robolectric recorded as loaded, not the page content.
            System.out.println(indent + "web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            // Children print with the same indent, so the output is a flat list in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Runs the main looper while the SDK's requests go to the server, for two seconds at most. */
    private static void waitFor(BooleanSupplier done) {
        // Deadline of 2000 ms from now; the loop polls every 10 ms until then.
        long end = System.currentTimeMillis() + 2000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt it returns at once, without the final idle below.
                return;
            }
        }
        // One more idle after the condition holds, so work posted by the last result still runs.
        ShadowLooper.idleMainLooper();
    }
}
