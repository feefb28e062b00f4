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
    private LoginScreens t;

    @Before
    public void setUp() {
        t = new LoginScreens();
    }

    @After
    public void tearDown() {
        t.server.stop();
    }

    @Test
    public void missingTypeFinishesAtOnceAndReportsNothing() {
        HgActivity host = t.open(new Intent(t.app, HgActivity.class));
        assertTrue(host.isFinishing());
        t.hg.pause().stop().destroy();
        LoginScreens.idle();
        assertTrue(t.results.isEmpty());
    }

    @Test
    public void accountCenterAsLoginWithoutUserFinishesAndReportsUnknown() {
        HgActivity host = t.open(11);
        assertTrue(host.isFinishing());
        Intent result = t.awaitResult();
        assertEquals(5, result.getIntExtra("state", 0));
        assertEquals("unknown", result.getStringExtra("msg"));
    }

    @Test
    public void accountCenterAsLoginReportsTheLoginOnClose() {
        t.open(0);
        t.click(R.id.layout_tourist);
        ApiServer.Account guest = t.server.guestAccount("device-1");
        t.assertLoggedIn(guest, t.awaitResult());

        t.results.clear();
        t.open(11);
        assertTrue(t.top() instanceof AlreadyRelatedDialog);
        DialogLauncher.closeAll(t.hg.get());
        t.assertLoggedIn(guest, t.awaitResult());
    }

    @Test
    public void payWithoutUserFinishes() {
        HgActivity host = t.open(2);
        assertTrue(host.isFinishing());
    }
}
