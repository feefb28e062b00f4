/*
 * Routes login and pay requests from the screens to per-activity channel module instances, and
 * forwards that activity's lifecycle callbacks to them. getThird builds a module on first use and
 * caches it by activity, then channel, so loginThird and payThird reuse the instance whose
 * listener awaits a result. initStores runs separately at SDK init and starts the OneStore and MTS
 * stores from application meta-data. Only onDestroy removes an activity's entry.
 */
package com.ralsatec.global.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.reflect.MtsUtil;
import com.ralsatec.global.reflect.OneStoreUtil;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Between the screens and the channel modules. A module is loaded by its class name (a channel
 * whose module is absent answers a failure), made once per activity with its (Activity)
 * constructor, given onCreate and init with the app's settings, and then gets the activity's
 * lifecycle calls, so that a result such as the sign-in's comes back to the instance that holds
 * the listener.
 */
public class ThirdController {
    private static final String TAG = "hgsdk." + ThirdController.class.getSimpleName();
    /**
     * Settings keys read from the application meta-data, besides the client ids that the modules
     * read themselves.
     */
    public static final String ONE_STORE_PUBLIC_KEY = "ONE_STORE_PUBLIC_KEY";
    public static final String MTS_CP_ID = "MTS_CP_ID";

    /**
     * Maps each activity to its live module instances. Read and written only under the class lock
     * (the synchronized methods or the block in onDestroy).
     */
    private static final Map<Activity, Map<ThirdChannel, BaseThird>> instances = new HashMap<>();

    /**
     * A null listener is allowed: an unsupported channel then reports nothing, and a found module
     * receives the null listener as is.
     */
    public static void loginThird(Activity activity, ThirdChannel channel, OnLoginListener listener) {
        BaseThird third = getThird(activity, channel);
        if (third == null) {
            if (listener != null) {
                listener.onLoginFailed(channel, "unsupported channel: " + channel);
            }
            return;
        }
        third.login(listener);
    }

    /**
     * Same lookup as loginThird, so a second pay on the same activity reuses the cached module
     * instance.
     */
    public static void payThird(Activity activity, ThirdChannel channel, OrderResult order, OnPayListener listener) {
        BaseThird third = getThird(activity, channel);
        if (third == null) {
            if (listener != null) {
                listener.onPayFailed(channel, "unsupported channel: " + channel);
            }
            return;
        }
        third.pay(order, listener);
    }

    /**
     * Starts the store modules present in the app: each one's init, then its query of purchases
     * left unfinished. Called once by the SDK's init.
     */
    public static void initStores(Context context) {
        // Each store starts only when its key is present in the meta-data. A missing key skips
        // that store instead of failing.
        Map<String, Object> settings = getSettings(context);
        Object oneStoreKey = settings.get(ONE_STORE_PUBLIC_KEY);
        if (oneStoreKey != null) {
            OneStoreUtil.init(oneStoreKey.toString());
            OneStoreUtil.queryPurchasesAsync(context);
        }
        Object mtsCpId = settings.get(MTS_CP_ID);
        if (mtsCpId != null) {
            MtsUtil.initMtsSdk(context, mtsCpId.toString());
            MtsUtil.queryPurchasesAsync(context);
        }
    }

    /**
     * The app's settings for the modules: every application meta-data entry by its name.
     */
    public static Map<String, Object> getSettings(Context context) {
        Map<String, Object> settings = new HashMap<>();
        try {
            // GET_META_DATA is needed for metaData to be filled. No meta-data gives an empty map,
            // and a lookup failure is logged and also gives an empty map.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    settings.put(key, metaData.get(key));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSettings: " + e.getMessage());
        }
        return settings;
    }

    /**
     * Synchronized so two calls for the same activity and channel cannot build two instances. The
     * module's onCreate and init also run under this lock.
     */
    private static synchronized BaseThird getThird(Activity activity, ThirdChannel channel) {
        Map<ThirdChannel, BaseThird> thirds = instances.get(activity);
        if (thirds == null) {
            thirds = new HashMap<>();
            instances.put(activity, thirds);
        }
        BaseThird third = thirds.get(channel);
        if (third != null) {
            return third;
        }
        // Marker channels pass isSupport but have no module class to construct, so here they count
        // as unsupported.
        if (!channel.isSupport() || "1".equals(channel.getCheckClass())) {
            Logger.d(TAG, "no module for " + channel);
            return null;
        }
        try {
            // A module must be a BaseThird with a public (Activity) constructor. Any other shape
            // lands in the catch, and the caller reports the channel as unsupported.
            third = (BaseThird) Class.forName(channel.getCheckClass()).getConstructor(Activity.class).newInstance(activity);
            third.onCreate(null);
            third.init(getSettings(activity));
            // Cached only after onCreate and init succeed, so a failed build is tried again on the
            // next call.
            thirds.put(channel, third);
            return third;
        } catch (Throwable e) {
            Logger.e(TAG, "getThird " + channel + ": " + e);
            return null;
        }
    }

    private static synchronized List<BaseThird> thirdsOf(Activity activity) {
        Map<ThirdChannel, BaseThird> thirds = instances.get(activity);
        // Returns a copy, so callers iterate without holding the lock while modules run their
        // callbacks.
        return thirds == null ? new ArrayList<>() : new ArrayList<>(thirds.values());
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseThird third : thirdsOf(activity)) {
            third.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        for (BaseThird third : thirdsOf(activity)) {
            third.onNewIntent(intent);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (BaseThird third : thirdsOf(activity)) {
            third.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onResume(Activity activity) {
        for (BaseThird third : thirdsOf(activity)) {
            third.onResume();
        }
    }

    public static void onPause(Activity activity) {
        for (BaseThird third : thirdsOf(activity)) {
            third.onPause();
        }
    }

    public static void onDestroy(Activity activity) {
        // The instances are taken first and the entry is removed under the lock, then each
        // onDestroy runs outside it. A later call for this activity builds fresh instances.
        List<BaseThird> thirds = thirdsOf(activity);
        synchronized (ThirdController.class) {
            instances.remove(activity);
        }
        for (BaseThird third : thirds) {
            third.onDestroy();
        }
    }
}
