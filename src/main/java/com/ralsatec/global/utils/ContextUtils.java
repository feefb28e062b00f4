/*
 * Wraps a context so the SDK's screens resolve resources in the language saved through
 * LocaleUtils; with no saved language the context is used unchanged.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives the SDK's screens the saved SDK language.
 */
public class ContextUtils {
    /** A context with the saved language, or the base itself when none is saved. */
    public static Context wrap(Context base) {
        Locale locale = LocaleUtils.getSavedLocale(base);
        if (locale == null) {
            return base;
        }
        // The configuration is copied before setLocale, so the base context's own resources keep
        // their language.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
