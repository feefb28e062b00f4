/*
 * Drives the in-app browser end to end under Robolectric. Each test calls a Browser entry point
 * from a plain host activity. startLaunchedBrowser then starts the BrowserActivity that call
 * requested and picks up the Browser dialog it shows. A stub ApiServer is started and wired into
 * the HTTP layer before every test; it answers page lookups and records requests, and every
 * onFailed call lands in the failures list as "webId msg". Since lookups and callbacks arrive
 * asynchronously, await pumps the main looper until a condition holds, while topPage and collect
 * walk the dialog's layout to find the page whose shadow shows what was loaded.
 */
package com.ralsatec.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsatec.global.testing.TestServer;
import com.ralsatec.listener.IBrowserCallback;
import com.ralsatec.stub.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Started in setUp and stopped in tearDown, so no test sees requests recorded by another.
     */
    private ApiServer server;
    private Activity game;
    /**
     * Each failure the browser reports, as the webId and message joined by one space; a successful
     * flow is expected to leave it empty.
     */
    private final List<String> failures = new ArrayList<>();
    private final IBrowserCallback callback = (webId, msg) -> failures.add(webId + " " + msg);

    @Before
    public void setUp() {
        server = TestServer.start();
        // The browser fetches through the HTTP layer, so that layer must point at this server
        // before any Browser call.
        TestServer.initHttp(RuntimeEnvironment.getApplication(), server);
        // Host activity for the Browser calls; its shadow records the BrowserActivity intent
        // rather than starting it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, its clock going on, until the condition holds (at most 10 s of waiting). */
    private static void await(BooleanSupplier condition) {
        // Up to 500 rounds, each advancing the looper clock by 100 ms (50 s of simulated time) and
        // sleeping 20 ms (10 s of real time), so both delayed posts and work done off the main
        // looper get a chance to finish.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // idleFor only moves the looper's own clock, so this real sleep gives work running
                // outside the main looper time to finish and post back.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails here with this
        // message instead of passing silently.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Starts the BrowserActivity the game's call launched and returns the browser dialog shown in it. */
    private Browser startLaunchedBrowser() {
        // The activity start may only follow an asynchronous server lookup, so the test waits for
        // the intent before taking it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Confirms the call launched the browser screen and not some other activity.
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the same intent runs the activity through create, start and resume, where
        // the browser dialog gets shown.
        Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        // Drains posted work so the dialog is already showing when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (Browser) ShadowDialog.getLatestDialog();
    }

    /**
     * collect appends a parent before its children and earlier siblings before later ones, so the
     * last WebDelegate found is the one the tests treat as the top page; with none found, get
     * throws IndexOutOfBoundsException.
     */
    private static WebDelegate topPage(Browser browser) {
        List<WebDelegate> pages = new ArrayList<>();
        collect(Browser.getWebLayout(browser), WebDelegate.class, pages);
        return pages.get(pages.size() - 1);
    }

    private static <T> void collect(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        // A WebView is itself a ViewGroup, but the walk does not descend into it; the web view
        // itself is still matched by the check above.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }

    @Test
    public void openBrowserLoadsThePageTheServerKnowsAndReportsOpen() {
        Browser.openBrowser(game, "notice", callback);
        Browser browser = startLaunchedBrowser();
        assertTrue(browser.isShowing());
        assertEquals(server.getBaseUrl() + "web/notice.html", shadowOf(topPage(browser)).getLastLoadedUrl());
        // The page id reaches the server as the webId parameter of the first webInfo request, and
        // the page loaded is the server's web/notice.html under its base URL.
        assertEquals("notice", server.requestsTo("v1/sys/webInfo.lg").get(0).param("webId"));
        boolean reported = false;
        // The open result goes to the captured log under the tag hgsdk.event rather than to the
        // callback, so the test scans those entries for one line with status 1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hgsdk.event")) {
            reported |= item.msg.equals("g_browser_result web_id=notice status=1 msg=success");
        }
        assertTrue("open reported", reported);
        assertEquals(Collections.emptyList(), failures);
    }

    @Test
    public void openBrowserWithUnknownIdReachesOnFailed() {
        // An unknown id is reported through onFailed with the id as webId, and no browser activity
        // is ever started.
        Browser.openBrowser(game, "no.such.page", callback);
        await(() -> !failures.isEmpty());
        assertEquals("[no.such.page web page not found: no.such.page]", failures.toString());
        assertEquals(null, shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void openBrowserByJsonLoadsWithoutRequest() {
        // The JSON carries the URL itself, so the page loads it directly and the server receives
        // no request at all.
        Browser.openBrowserByJson(game, "{\"url\":\"https://www.example.com/event?x=1\",\"orientation\":1}", callback);
        Browser browser = startLaunchedBrowser();
        assertEquals("https://www.example.com/event?x=1", shadowOf(topPage(browser)).getLastLoadedUrl());
        assertEquals(Collections.emptyList(), server.requests);
    }

    @Test
    public void noNetworkShowsNetworkErrorAndFails() {
        // With no active network info, the device looks offline before the browser opens.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Browser.openBrowserByJson(game, "{\"url\":\"https://www.example.com/\"}", callback);
        Browser browser = startLaunchedBrowser();
        List<TextView> texts = new ArrayList<>();
        collect(Browser.getWebLayout(browser), TextView.class, texts);
        boolean shown = false;
        for (TextView t : texts) {
            shown |= t.getVisibility() == View.VISIBLE && t.getText().toString().contains("No network");
        }
        assertTrue("network error shown", shown);
        await(() -> !failures.isEmpty());
        // No webId exists in the JSON call, so the failure reads "null -1:network error", and the
        // dialog is dismissed once it is reported.
        assertEquals("[null -1:network error]", failures.toString());
        assertTrue(!browser.isShowing());
    }

    /**
     * A main-frame GET with a user gesture, which is enough for shouldOverrideUrlLoading to decide
     * by the URL alone.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void linksRouteBySchemeAndSchemeLinksLoadNoErrorPage() {
        Browser.openBrowserByJson(game, "{\"url\":\"https://www.example.com/\"}", callback);
        Browser browser = startLaunchedBrowser();
        WebDelegate page = topPage(browser);
        Activity browserActivity = Browser.getActivity();

        // An http(s) link is handled by loading it in the same page, so the call returns true and
        // the page's last loaded URL changes.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://www.example.com/next")));
        assertEquals("https://www.example.com/next", shadowOf(page).getLastLoadedUrl());

        // Another app's scheme opens that app; the page must not try to load it too.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("market://details?id=x")));
        // The view intent is started from the browser activity, not from the game activity.
        Intent view = shadowOf(browserActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());

        // The usdkultra scheme closes the dialog and finishes the browser activity in one step.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("usdkultra://close")));
        assertTrue(!browser.isShowing());
        assertTrue(browserActivity.isFinishing());
    }

    @Test
    public void loginPageDataGoesOnlyToTheLoginPagesHost() {
        // loginType 1 makes the browser append "?&data=" plus login data to URLs on the login
        // page's host, both on the first load and on links within that host.
        Browser.openBrowserByJson(game, "{\"url\":\"https://www.example.com/login\",\"loginType\":1}", callback);
        Browser browser = startLaunchedBrowser();
        WebDelegate page = topPage(browser);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.example.com/login?&data="));

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://www.example.com/next")));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.example.com/next?&data="));
        // A link to another host is loaded exactly as given, so the login data never travels
        // there.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://other.example.net/page?a=1")));
        assertEquals("https://other.example.net/page?a=1", shadowOf(page).getLastLoadedUrl());
    }
}
