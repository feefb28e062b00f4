/*
 * Picks the SDK locale: the saved language first, then the primary locale of the context's
 * configuration, then the JVM default.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.constants.SdkKeys;

import java.util.Locale;

/**
 * The SDK's locale: the language saved under SdkKeys.hgSpLanguage (e.g. "ja_JP" or "ko"), else the
 * context's own locale.
 */
public class LocaleUtils {
    public static Locale getLocale(Context context) {
        Locale saved = getSavedLocale(context);
        if (saved != null) {
            return saved;
        }
        // get(0) is the user's first preferred locale in this configuration.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    /** The saved language, or null when none is saved. */
    public static Locale getSavedLocale(Context context) {
        String lang = PreferenceUtils.getString(context, SdkKeys.hgSpLanguage, null);
        // An empty saved value counts the same as no value.
        if (TextUtils.isEmpty(lang)) {
            return null;
        }
        // forLanguageTag wants BCP 47 hyphens, so "ja_JP" becomes "ja-JP" (Japan) while "ko" stays
        // as it is.
        return Locale.forLanguageTag(lang.replace('_', '-'));
    }
}
