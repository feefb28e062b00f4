/*
 * Asks for a set of Android runtime permissions on behalf of Unity and reports one result per
 * permission through IPermissionRequestCallbacks. Before API 23, request() answers at once from
 * the install-time grants. Otherwise it adds an instance of this fragment, which asks in onCreate.
 * When onRequestPermissionsResult arrives, the fragment posts the answers to the main looper and
 * then removes itself.
 */
package app.permission;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.IPermissionRequestCallbacks;

/**
 * Headless fragment that asks the Android permissions a caller names and reports each result to
 * the caller's Unity callbacks.
 */
public class PermissionRequester extends Fragment {

    static final String TAG = "PermissionRequester";
    private static final String KEY_PERMISSIONS = "permissions";
    /**
     * A fixed code, so results for requests made by other code in the same fragment are ignored.
     */
    private static final int REQUEST_CODE = 96375;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPermissionRequestCallbacks callbacks;

    public static void request(Activity activity, String[] permissions, IPermissionRequestCallbacks callbacks) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before runtime permissions, each permission was granted or not at install.
            for (String permission : permissions) {
                // Each result is posted rather than delivered inline, so callbacks never run
                // inside request(); rationale is false and no fragment is passed.
                new Handler(Looper.getMainLooper()).post(new PermissionResultNotifier(null, callbacks, permission,
                        activity.checkCallingOrSelfPermission(permission), false));
            }
            return;
        }
        // The callbacks go on the instance and the permissions go in the arguments Bundle, which
        // onCreate reads.
        PermissionRequester requester = new PermissionRequester();
        requester.callbacks = callbacks;
        Bundle args = new Bundle();
        args.putStringArray(KEY_PERMISSIONS, permissions);
        requester.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(requester, TAG).commit();
    }

    static IPermissionRequestCallbacks getCallbacks(PermissionRequester requester) {
        return requester.callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change, so the request is made once and the callbacks stay.
        setRetainInstance(true);
        requestPermissions(getArguments().getStringArray(KEY_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (callbacks != null) {
            if (permissions.length == 0 || grantResults.length == 0) {
                // An interrupted request brings no results: each asked permission counts as denied.
                handler.post(new DeniedPermissionsNotifier(this, getArguments().getStringArray(KEY_PERMISSIONS)));
            } else {
                // Only pairs present in both arrays are reported, with one post each on the main
                // looper.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    handler.post(new PermissionResultNotifier(this, callbacks, permissions[i], grantResults[i],
                            shouldShowRequestPermissionRationale(permissions[i])));
                }
            }
        }
        // The fragment is removed whether or not callbacks were set, so each request uses one
        // fragment for one answer.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
