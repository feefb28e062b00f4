/*
 * Static helpers that the SDK's screens call for device, locale and app facts, and for handing a
 * link, phone number or mail address to another app. The three open methods check their input,
 * build an Intent and pass it through one private start method, which logs and swallows the error
 * when no installed app can take it. The caller is never told whether anything opened. Locale
 * answers come from LocaleUtils rather than the system default. Screen size, orientation and pay
 * layout are read fresh from the current resources on every call, so they change when the device
 * rotates.
 */
package com.ralsatec.global.env.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.LocaleUtils;

import java.util.Locale;

/**
 * Device, app and locale facts the screens show or send, and the outside apps they open.
 */
public class DeviceInfo {

    /** Opens a link in the device's browser. */
    public static void openUrl(Activity activity, String url) {
        // A null or empty link is dropped without a word and no Intent is built.
        if (url == null || url.isEmpty()) {
            return;
        }
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the help contact: a link in the browser, otherwise a number in the dialler. */
    public static void openHelpContact(Activity activity, String contact) {
        if (contact == null || contact.isEmpty()) {
            return;
        }
        if (contact.contains("://")) {
            openUrl(activity, contact);
        } else {
            start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.trim())));
        }
    }

    /** Opens a mail app with the help address filled in. */
    public static void openHelpEmail(Activity activity, String email) {
        if (email == null || email.isEmpty()) {
            return;
        }
        // The address is trimmed before it is placed after "mailto:", and no subject or body is
        // added.
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim())));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            // Starts the Intent from the given Activity, so the other app opens on top of that
            // screen.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the Intent, the failure is only logged and the call
            // returns normally.
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /** The language code of the SDK's locale, e.g. "en". */
    public static String getLanguage(Context context) {
        return LocaleUtils.getLocale(context).getLanguage();
    }

    /** language_COUNTRY of the SDK's locale, e.g. "ja_JP"; never null. */
    public static String getLanguageTag(Context context) {
        Locale locale = LocaleUtils.getLocale(context);
        // When the locale has no country only the language is returned, so a locale of plain
        // English yields "en" rather than "en_".
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    /** The game's name: the application label. */
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Falls back to the package name when the label cannot be loaded.
        return label == null ? context.getPackageName() : label.toString();
    }

    public static String getGameName(Context context) {
        return getAppName(context);
    }

    public static String getAppTitle(Context context) {
        return getAppName(context);
    }

    /** The device's id (ANDROID_ID), "" when none. */
    public static String getDeviceNumber(Context context) {
        // ANDROID_ID can be absent, and null becomes "" so callers can always use the result as a
        // string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getScreenWidth(Context context) {
        // Pixel sizes follow the current orientation, so width and height swap places after a
        // rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** The pay list's layout: 2 (two columns) in landscape, else 1. */
    public static int getPayStyle(Context context) {
        // Every value other than landscape, square or undefined included, gives the one-column
        // layout 1.
        return getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }
}
