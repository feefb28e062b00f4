package app.sdk.extend;

import android.app.Activity;
import android.os.Bundle;

import com.ralsatec.RalsaTec;
import com.ralsatec.base.ISdkBase;

/**
 * Shared fallback reporting for extend APIs unavailable on a channel.
 */
public final class ExtendApiFallback {

    /**
     * Report an unsupported extend API through the extend listener, if one is set.
     */
    public static boolean handleExtendNotSupported(
        ISdkBase sdkBase, Activity activity, int eventCode, Bundle parameters) {

        // With no listener set, nothing is reported, but the caller still gets false.
        if (RalsaTec.getInstance().getExtendListener() != null) {
            RalsaTec.getInstance().getExtendListener().onFail(
                eventCode, "this channel is not support this extend api.");
        }
        return false;
    }

    public static boolean rejectExtendApi(ISdkBase sdkBase, int eventCode, Object... params) {
        // Unlike handleExtendNotSupported, this never returns normally: every call throws,
        // whatever the arguments.
        throw new RuntimeException("this channel is not support this extend api.");
    }
}
