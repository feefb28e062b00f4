/*
 * Sends requests through HttpUtils and can silence them after a cancel. Each request notes its
 * context's cancel count when it is sent. Its callbacks reach the caller only if that count is
 * unchanged when they fire. cancelRequests raises the count, which drops every request already in
 * flight for that context, while later requests deliver normally. The count map is weak-keyed, so
 * a context referenced nowhere else can leave it. Params are turned into a query string by
 * buildQuery before sending.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;

import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.httplibrary.HttpUtils;
import com.ralsatec.global.httplibrary.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sends API requests through HttpUtils: the params travel URL-encoded as the query string, and the
 * callback hears the outcome on the main thread unless the requests of its context were cancelled
 * after it was sent.
 */
public class HttpClient {
    public static final String TAG = "hgsdk.HttpClient";

    /**
     * How many times the requests of each context were cancelled.
     */
    private static final Map<Context, Integer> cancelCounts = new WeakHashMap<Context, Integer>();

    public static <T extends BaseResponse> void request(Context context, String url, Map<String, ?> params, HttpCallback<T> callback) {
        post(context, url, params, callback);
    }

    public static <T extends BaseResponse> void post(final Context context, String url, Map<String, ?> params, final HttpCallback<T> callback) {
        // The stamp is taken before sending. Example: the count is 2 at send, a cancel raises it
        // to 3, and the callback sees 3 != 2 and drops the result.
        final int stamp = cancelCount(context);
        HttpUtils.getInstance().doRequest(context, url, buildQuery(params), new ResultCallback<T>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if (cancelCount(context) == stamp) {
                    callback.onFailure(errorCode, msg);
                } else {
                    Logger.d(TAG, "request cancelled, failure dropped: " + errorCode);
                }
            }

            @Override
            public void onSuccess(T result, boolean warning) {
                if (cancelCount(context) == stamp) {
                    callback.onSuccess(result, warning);
                } else {
                    Logger.d(TAG, "request cancelled, result dropped");
                }
            }

            @Override
            public T getResponseResultObject() {
                // Passed through without the cancel check; only onFailure and onSuccess are
                // filtered.
                return callback.getResponseResultObject();
            }
        });
    }

    /**
     * Requests already sent from this context deliver nothing any more.
     */
    public static void cancelRequests(Context context, boolean cancel) {
        // false does nothing and nothing ever lowers a count, so a cancel cannot be undone.
        // Requests sent after it stamp the new count and deliver normally.
        if (cancel) {
            synchronized (cancelCounts) {
                // cancelCount locks the same monitor again inside this block; Java monitors are
                // reentrant, so this does not deadlock.
                cancelCounts.put(context, cancelCount(context) + 1);
            }
        }
    }

    public static void setDialogCancelled(Activity activity, boolean cancelled) {
        // Gives the activity, as a context, to the same counter that post checks.
        cancelRequests(activity, cancelled);
    }

    public static int cancelCount(Context context) {
        synchronized (cancelCounts) {
            Integer count = cancelCounts.get(context);
            return count == null ? 0 : count;
        }
    }

    /**
     * "k1=v1&k2=v2" in UTF-8 URL encoding; null values are left out.
     */
    public static String buildQuery(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Entries with a null key or value leave no trace, not even "k=". Example:
                    // {a=1, b=null, c="x y"} gives "a=1&c=x+y". URLEncoder writes a space as '+',
                    // and pairs follow the map's iteration order.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // The separator goes before every pair except the first written, so a skipped
                    // first entry leaves no leading '&'.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        return sb.toString();
    }
}
