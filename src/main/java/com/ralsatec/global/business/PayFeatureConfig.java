/*
 * A single eagerly created instance holds both switches as public fields that callers read or flip
 * at run time. By default the new channel list endpoint is used and the log upload view is shown.
 * configureView applies the upload switch to the view it is given and ignores null.
 */
package com.ralsatec.global.business;

import android.view.View;

/**
 * Switches of the pay screens: which channel list endpoint is asked (the legacy one or the new
 * one), and whether the help screen offers the log upload.
 */
public class PayFeatureConfig {
    private static final PayFeatureConfig INSTANCE = new PayFeatureConfig();

    public boolean legacyPayList = false;
    public boolean uploadLogEnabled = true;

    public static PayFeatureConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLegacyPayList() {
        return legacyPayList;
    }

    public void configureView(View view) {
        if (view != null) {
            view.setVisibility(uploadLogEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
