/*
 * Base class for a third-party sign-in or store channel. The subclass names its channel, takes its
 * settings in init, reports whether its session is still valid, and runs the sign-in, which
 * answers through OnLoginListener. Payment defaults to an "unsupported" failure. The activity
 * lifecycle callbacks are empty hooks that subclasses override as needed. The activity given at
 * construction is kept for the instance's whole life.
 */
package com.ralsatec.global.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;

import java.util.Map;

/**
 * A third-party channel module (sign-in or store). ThirdController makes one per activity through
 * the public (Activity) constructor, then calls onCreate and init, and forwards the activity's
 * lifecycle to it.
 */
public abstract class BaseThird {
    protected Activity mActivity;

    /**
     * Protected, so only subclasses construct one, each bound to a single activity.
     */
    protected BaseThird(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract ThirdChannel getChannel();

    public abstract void init(Map<String, Object> params);

    public abstract boolean isSessionValid();

    public abstract void login(OnLoginListener listener);

    /**
     * Channels that take payments override this; the others answer a failure.
     */
    public void pay(OrderResult result, OnPayListener listener) {
        // With a null listener the unsupported call does nothing at all.
        if (listener != null) {
            listener.onPayFailed(getChannel(), "unsupported");
        }
    }

    /**
     * These lifecycle hooks do nothing by default, so subclasses override only the ones they need.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
