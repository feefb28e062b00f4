package com.ralsatec.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Links of the "usdkultra" scheme, by which a page asks the SDK for an action:
 * {@code usdkultra://close} closes the browser, {@code usdkultra://open?url=...} opens the URL in
 * the device's browser.
 */
public class SchemeHandler {

    public static void handle(Activity activity, Uri uri) {
        Log.d("framelib.Browser", "scheme: " + uri);
        String action = uri.getHost();
        if ("close".equals(action)) {
            Browser.closeAll();
        } else if ("open".equals(action) && activity != null) {
            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        }
    }
}
