/*
 * Runnable that turns one permission request result into a single call on the given Unity
 * permission callbacks. It picks granted, denied, or denied-and-don't-ask-again from the result
 * code, the platform level and the rationale flag captured at construction.
 */
package app.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.IPermissionRequestCallbacks;

class PermissionResultNotifier implements Runnable {

    private IPermissionRequestCallbacks callbacks;

    private String permission;

    private int resultCode;

    private boolean showRationale;

    PermissionResultNotifier(PermissionRequester requester, IPermissionRequestCallbacks callbacks,
                             String permission, int resultCode, boolean showRationale) {

        this.callbacks = callbacks;
        this.permission = permission;
        this.resultCode = resultCode;
        this.showRationale = showRationale;
    }

    @Override
    public void run() {

        if (this.resultCode == PackageManager.PERMISSION_DENIED) { // denied this time

            // Only below Android R does a false rationale flag mean don't ask again; for example,
            // a denial with showRationale false goes here on API 29 but to onPermissionDenied on
            // API 30.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (!this.showRationale)) { // denied and don't ask any more
                this.callbacks.onPermissionDeniedAndDontAskAgain(this.permission);
            } else {
                this.callbacks.onPermissionDenied(this.permission);
            }
        } else if (this.resultCode == PackageManager.PERMISSION_GRANTED) {
            this.callbacks.onPermissionGranted(this.permission);
        }
    }
}
