/*
 * Robolectric tests for four helpers: permission results reaching IPermissionRequestCallbacks, the
 * window insets listener, ZennoRioInvoker, and the extend API fallback. The @After method restores
 * the SDK level one test overrides and clears the extend listener another test sets. Both are
 * static and would otherwise leak into later tests.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import app.permission.PermissionRequester;
import app.sdk.extend.ExtendApiFallback;
import app.ui.insets.WindowInsetsHelper;
import app.zennorio.ZennoRioInvoker;

import com.ralsatec.RalsaTec;
import com.unity3d.player.IPermissionRequestCallbacks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    /**
     * Captured when the test instance is created, before any test changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        RalsaTec.getInstance().setExtendListener(null);
    }

    /** Records each callback as "kind:permission". */
    private static IPermissionRequestCallbacks recorder(final List<String> calls) {
        // Each call is added to the shared list in order, so a test can compare the whole list as
        // one string.
        return new IPermissionRequestCallbacks() {
            public void onPermissionGranted(String p) { calls.add("granted:" + p); }
            public void onPermissionDenied(String p) { calls.add("denied:" + p); }
            public void onPermissionDeniedAndDontAskAgain(String p) { calls.add("never:" + p); }
        };
    }

    /** Asks two permissions and answers the request as the system does: the first granted, the second denied. */
    private List<String> grantFirstDenySecond(boolean rationale) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Only the second permission's rationale flag is set, because only it is denied in the
        // answer below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perms[1], rationale);
        List<String> calls = new ArrayList<>();
        PermissionRequester.request(activity, perms, recorder(calls));
        // Runs posted work so the permission request has started before the next step reads it.
        ShadowLooper.idleMainLooper();

        // Robolectric records the request as a started activity; the test answers it with the
        // names and results extras of a permission result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
        // After the result the fragment tagged PermissionRequester must be gone, so a request
        // leaves no fragment behind.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("PermissionRequester"));
        return calls;
    }

    @Test
    public void permissionResultsReachUnityCallbacks() {
        List<String> calls = grantFirstDenySecond(false);
        assertEquals("[granted:android.permission.CAMERA, denied:android.permission.RECORD_AUDIO]", calls.toString());
    }

    @Test
    public void deniedWithoutRationaleBelowApi30IsDontAskAgain() {
        // Q is API 29. Below 30, a denial with no rationale is expected as never-ask-again, and a
        // denial with a rationale as a plain denial.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        assertEquals("never:android.permission.RECORD_AUDIO", grantFirstDenySecond(false).get(1));
        assertEquals("denied:android.permission.RECORD_AUDIO", grantFirstDenySecond(true).get(1));
    }

    @Test
    public void insetsListenerGetsPaddingFromRegistrationAlsoWhenAttachedLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] requests = {0};
        // Counts how often the view asks its parents for insets.
        View view = new View(activity) {
            @Override
            public void requestFitSystemWindows() { // what requestApplyInsets asks of the parents
                requests[0]++;
                super.requestFitSystemWindows();
            }
        };
        // This is the padding at registration, and the listener must always receive it rather than
        // the padding it set itself.
        view.setPadding(1, 2, 3, 4);
        final List<Object[]> seen = new ArrayList<>();
        WindowInsetsHelper.setInsetsListener(view, (v, insets, padding) -> {
            seen.add(new Object[]{insets, padding});
            // The listener adds 10 to the left padding. If the helper passed the current padding,
            // the second dispatch would see 11 and set 21.
            v.setPadding(padding.left + 10, padding.top, padding.right, padding.bottom);
            return insets;
        });
        assertEquals("no request before the view is attached", 0, requests[0]);
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(view);
        assertEquals("insets requested once attached", 1, requests[0]);

        // Two dispatches check that the padding passed stays 1 2 3 4 and the left padding stays 11
        // rather than growing.
        for (int i = 0; i < 2; i++) {
            WindowInsets insets = new WindowInsets.Builder().build();
            view.dispatchApplyWindowInsets(insets);
            Object[] last = seen.get(seen.size() - 1);
            // The recorded insets must give back the very object that was dispatched.
            assertSame(insets, ((m.a.c.f.o_2) last[0]).toWindowInsets());
            WindowInsetsHelper.Insets padding = (WindowInsetsHelper.Insets) last[1];
            assertEquals("1 2 3 4", padding.left + " " + padding.top + " " + padding.right + " " + padding.bottom);
            assertEquals(11, view.getPaddingLeft());
        }
    }

    @Test
    public void zennoRioForwardsToConverterAndJsonRejectsOtherTypes() throws Exception {
        JSONObject json = new JSONObject().put("a", 1);
        // invokeRaw hands the argument to the converter as it is: "x" comes back as "raw:x".
        assertEquals("raw:x", ZennoRioInvoker.invokeRaw(arg -> "raw:" + arg, "x"));
        // invokeWithJson passes a JSONObject through unchanged, but JSON text in a String is not
        // parsed and fails with ClassCastException.
        assertSame(json, ZennoRioInvoker.invokeWithJson(arg -> arg, json));
        try {
            ZennoRioInvoker.invokeWithJson(arg -> arg, "{\"a\":1}");
            fail("a String is no JSONObject");
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void extendFallbackReportsThroughListenerAndRejectThrows() {
        final List<String> fails = new ArrayList<>();
        // Without a listener, the fallback only returns false.
        assertEquals(false, ExtendApiFallback.handleExtendNotSupported(null, null, 7, null));
        RalsaTec.getInstance().setExtendListener((code, msg) -> fails.add(code + " " + msg));
        assertEquals(false, ExtendApiFallback.handleExtendNotSupported(null, null, 7, null));
        // With a listener, it also reports the code and a fixed message.
        assertEquals("[7 this channel is not support this extend api.]", fails.toString());
        try {
            // Only a RuntimeException with some message is required, not its exact type or text.
            ExtendApiFallback.rejectExtendApi(null, 7);
            fail("rejectExtendApi always throws");
        } catch (RuntimeException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
