/*
 * DialogLauncher forwards the host activity's callbacks under these names. Pause, resume, new
 * intents, activity results and permission results reach only the top live dialog, while
 * configuration changes reach every live one. isFinished decides which entries count as live.
 */
package com.ralsatec.global.core.dialog.manager;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

/**
 * A dialog kept in DialogLauncher's per-activity stack. The launcher drives its lifecycle from the
 * host activity's callbacks.
 */
public interface DialogHost {
    boolean isFinished();

    View getRootView();

    void finish();

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
