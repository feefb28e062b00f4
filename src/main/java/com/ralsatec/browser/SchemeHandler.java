/*
 * Acts on a page's usdkultra link by its host: every link is logged, and a host other than close
 * does nothing further.
 */
package com.ralsatec.browser;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

/**
 * Links of the "usdkultra" scheme, by which a page asks the SDK for an action:
 * {@code usdkultra://close} closes the browser.
 */
public class SchemeHandler {

    public static void handle(Activity activity, Uri uri) {
        Log.d("framelib.Browser", "scheme: " + uri);
        if ("close".equals(uri.getHost())) {
            Browser.closeAll();
        }
    }
}
