package com.ralsatec.global.pay.callback.page;

import android.content.Intent;

/**
 * A page hosted inside an activity by PageStackManager. Finished pages can stay in the stack until
 * a later walk drops them.
 */
public interface StackablePage {
    void show();

    void onResume();

    void onPause();

    void onDestroy();

    void finish();

    boolean isFinished();

    // True when the page itself takes the back press instead of the host activity
    boolean handlesBack();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
