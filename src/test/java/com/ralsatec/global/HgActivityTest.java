/*
 * Covers the HgActivity type values that no flow test opens, using the LoginScreens helper. That
 * helper owns the stub server, the app, the host controller hg and the list of reported result
 * intents. Each test opens a host with a type, then checks whether it finishes at once and what
 * result, if any, it reports.
 */
package com.ralsatec.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.ui.dialog.AlreadyRelatedDialog;
import com.ralsatec.global.ui.dialog.LoginScreens;
import com.ralsatec.stub.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HgActivity types that no flow's test opens: what the screen is and what onDestroy reports.
 */
@RunWith(RobolectricTestRunner.class)
public class HgActivityTest {
    private LoginScreens screens;

    @Before
    public void setUp() {
        screens = new LoginScreens();
    }

    @After
    public void tearDown() {
        // The server was started by the LoginScreens constructor, so it is stopped through the
        // helper.
        screens.server.stop();
    }

    @Test
    public void missingTypeFinishesAtOnceAndReportsNothing() {
        // The intent carries no type extra at all.
        HgActivity host = screens.open(new Intent(screens.app, HgActivity.class));
        assertTrue(host.isFinishing());
        // The lifecycle is driven to destroy explicitly, so the empty results prove teardown
        // reports nothing either.
        screens.hg.pause().stop().destroy();
        LoginScreens.idle();
        assertTrue(screens.results.isEmpty());
    }

    @Test
    public void accountCenterAsLoginWithoutUserFinishesAndReportsUnknown() {
        // Type 11 with nobody logged in finishes at once and reports state 5 with msg "unknown".
        HgActivity host = screens.open(11);
        assertTrue(host.isFinishing());
        Intent result = screens.awaitResult();
        assertEquals(5, result.getIntExtra("state", 0));
        assertEquals("unknown", result.getStringExtra("msg"));
    }

    @Test
    public void accountCenterAsLoginReportsTheLoginOnClose() {
        // Logging in as a tourist through the type-0 screen leaves a user for the later type-11
        // host.
        screens.open(0);
        screens.click(R.id.layout_tourist);
        ApiServer.Account guest = screens.server.guestAccount("device-1");
        screens.assertLoggedIn(guest, screens.awaitResult());

        screens.results.clear();
        screens.open(11);
        assertTrue(screens.top() instanceof AlreadyRelatedDialog);
        // Closing every dialog on the host is what makes it report the existing login again.
        DialogLauncher.closeAll(screens.hg.get());
        screens.assertLoggedIn(guest, screens.awaitResult());
    }

    @Test
    public void payWithoutUserFinishes() {
        HgActivity host = screens.open(2);
        assertTrue(host.isFinishing());
    }
}
