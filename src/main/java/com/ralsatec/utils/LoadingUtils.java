/*
 * Keeps one spinner dialog in a static field. show first hides any earlier dialog, then builds and
 * shows a new one for the given activity. hide dismisses the dialog and clears the field on the
 * main thread.
 */
package com.ralsatec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** One loading indicator over the game while the SDK waits for its server. */
public class LoadingUtils {

    private static Dialog dialog;

    public static void show(Activity activity) {
        hide();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new ProgressBar(activity));
        // Back cannot close it, so each show needs a matching hide.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hide() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }
}
