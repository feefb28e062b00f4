/*
 * Test host activity that implements BackHandlingActivity, adds one to backPresses on every back
 * press and then finishes itself instead of running the default back handling.
 */
package com.ralsatec.global.core.dialog.manager;

import android.app.Activity;

import com.ralsatec.global.view.dialog.host.BackHandlingActivity;

/**
 * Host activity for the dialog tests: like HgActivity it is a BackHandlingActivity that finishes
 * on a back press, and it counts the back presses.
 */
public class HostActivity extends Activity implements BackHandlingActivity {
    public int backPresses;

    @Override
    public void onBackPressed() {
        backPresses++;
        finish();
    }
}
