/*
 * Runs signed POST requests on a background pool, fails over between servers, and delivers the
 * single outcome to a callback on the main thread. getInstance lazily creates the shared instance.
 * initialize stores the application context and sets the static clientConfig, which doRequest uses
 * for every call. Each attempt's outcome is written into a RequestTask. That task is then posted
 * to the main thread, where it picks onSuccess or onFailure. Static commonParams are merged into
 * each request's config, and rebuildServerUrls turns registered IP servers into fallback urls.
 */
package com.ralsatec.global.httplibrary;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.serverselect.ServerEntry;
import com.ralsatec.global.serverselect.ServerInfo;
import com.ralsatec.global.serverselect.ServerSelector;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.NetworkUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.utils.ThreadPool;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeoutException;

public final class HttpUtils {

    /**
     * volatile so the unlocked read in getInstance sees a fully constructed object.
     */
    public static volatile HttpUtils instance;

    public Context context;
    public InitParams app;
    public static final Random random = new Random();

    /**
     * Static, so each initialize call replaces the client for every user of this class.
     */
    public static HttpClientConfig clientConfig;
    /**
     * Only read here; when it is null, no common parameters are added.
     */
    public static HashMap<String, String> commonParams;

    public void setDebug(Context context, boolean debugging) {
    }

    /**
     * Builds IP based copies of the given server entries: the url's host is replaced by the entry's IP,
     * and the original host name is kept on the new entry.
     */
    public static List<ServerEntry> rebuildServerUrls(List<ServerEntry> servers, String url) {
        // A null list gives null, and doRequest then skips the IP fallback.
        if (servers == null) {
            return null;
        }
        try {
            if (!TextHelper.isNullOrEmpty(url)) {// 检测url地址是否正确
                new URL(url);
            }
        } catch (MalformedURLException e) {
        }

        // Entries without a url or host, or with a malformed url, are dropped, so the result can
        // be shorter than the input. It is a new list, so later removals from it leave the source
        // untouched.
        List<ServerEntry> results = new ArrayList<ServerEntry>(servers.size());
        for (ServerEntry item : servers) {
            String serverUrl = item.getUrl();
            String ip = item.getHost();
            if (TextHelper.isNullOrEmpty(serverUrl) || TextHelper.isNullOrEmpty(ip)) {
                continue;
            }
            try {
                URL parsedUrl = new URL(serverUrl);
                ServerEntry newItem = new ServerEntry();
                // The new entry's host keeps the original host name, which doRequest later puts
                // under "Host" when it tries this IP.
                newItem.setHost(parsedUrl.getHost());
                URL newUrl = new URL(parsedUrl.getProtocol(), ip, parsedUrl.getPort(), parsedUrl.getFile());
                newItem.setUrl(newUrl.toString());
                results.add(newItem);
            } catch (MalformedURLException ignore) {
            }
        }
        return results;
    }

    public static HttpUtils getInstance() {
        if (instance != null) {
            return instance;
        }

        // Double-checked locking: only the first callers contend for the lock, and the second null
        // check stops two instances from being created.
        synchronized (HttpUtils.class) {
            if (instance == null) {
                instance = new HttpUtils();
            }
        }

        return instance;
    }

    public synchronized void initialize(InitParams ralsaTec) {
        // Keeps the application context rather than the caller's, so the stored context lives as
        // long as the process.
        context = ralsaTec.context.getApplicationContext();
        app = ralsaTec;

        clientConfig = new HttpClientConfig.Builder()
                .connectTimeout(8000)
                .readTimeout(12000)
                .build();
    }

    public boolean isInitialized() {
        return app != null;
    }

    /**
     * Each non-empty key and value pair is added to config. Any exception stops the copy, which
     * can leave it partial.
     */
    public static void applyCommonParams(RequestConfig config) {
        HashMap<String, String> params = commonParams;
        if (params == null) {
            return;
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    config.add(key, value);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Holds one doRequest outcome. It is filled on the worker thread and run on the main thread,
     * where it turns that outcome into exactly one callback call.
     */
    public static class RequestTask<T extends BaseResponse> implements Runnable {

        public Context context;
        public String url;
        public long requestId;
        public ResultCallback<T> callback;

        public boolean completed;
        public int httpCode;
        public boolean success;
        public String responseBody;
        public T result;
        public int errorCode;
        public String errorMessage;

        public RequestTask(String url, long requestId, ResultCallback<T> callback) {
            this.url = url;
            this.requestId = requestId;
            this.callback = callback;

            completed = false;
            // A task that never receives a result reports -1003 by default.
            errorCode = -1003;
        }

        public RequestTask setError(int error, String msg) {
            errorCode = error;
            errorMessage = msg;
            return this;
        }

        /**
         * Leaves errorCode and errorMessage untouched, so values from earlier failed attempts stay
         * until run overwrites them.
         */
        public RequestTask setResult(boolean completed, int httpCode, boolean success, String body, T result) {
            this.completed = completed;
            this.httpCode = httpCode;
            this.success = success;
            this.responseBody = body;
            this.result = result;
            return this;
        }

        @Override
        public void run() {
            // With no response at all, this block is skipped and onFailure gets the code set by
            // the last catch in doRequest.
            if (completed) {
                if (success) {
                    if (result != null) {
                        Logger.d("hgsdk.HttpUtils", "doRequest success");
                        callback.onSuccess(result, false);
                        return;
                    }

                    // Reached when the body was null or failed to parse.
                    setError(-1003, "Invalid");
                } else {
                    Logger.d("hgsdk.HttpUtils", "doRequest failed");
                    if (context != null) {
                        boolean isConnected = NetworkUtils.isConnected(context);
                        String message = null;
                        try {
                            message = ErrorMessage.NETWORK_ERROR.getMessage(context);
                        }catch (Throwable t){
                            t.printStackTrace();
                        }
                        if(message == null){
                            message = "connection error!";
                        }
                        int errorCode;
                        // Offline maps to -1002. Otherwise the HTTP status becomes the error code,
                        // so a 500 reply gives onFailure(500, network message).
                        if (!isConnected) {
                            Logger.d("hgsdk.HttpUtils", "doRequest failed...network not connected");
                            errorCode = -1002;
                        } else {
                            Logger.d("hgsdk.HttpUtils", "doRequest failed code:" + httpCode);
                            errorCode = httpCode;
                        }
                        setError(errorCode, message);
                    } else {
                        Logger.e("hgsdk.HttpUtils", "doRequest failed...context is null error");
                        // Without a context neither connectivity nor the localized message can be
                        // looked up.
                        setError(-1003, "Miss");
                    }
                }
            }

            // Reached on every non-success path.
            callback.onFailure(errorCode, errorMessage);
        }
    }

    /**
     * Always returns null; the outcome reaches callback only on the main thread once all attempts
     * end.
     */
    public <T extends BaseResponse> com.ralsatec.global.httplibrary.request.RequestCall doRequest(Context context, String url, final String sign, final ResultCallback<T> callback) {

        // The whole request runs on the pool, and doRequest returns at once.
        ThreadPool.getInstance().execute(() -> {
            String hostName = null;
            String domainUrl = null;
            int retryMax = 0;
            int retryInitial = 0;
            long retryTimeout = 0L;
            long startTime = 0L;
            List<String> retryServers = null;

            // Without server info, retryMax stays 0 and domainUrl stays null, so there is a single
            // attempt with no IP or domain failover.
            ServerInfo serverInfo = ServerSelector.getInstance().getServerInfo(url);
            if (serverInfo != null) {
                domainUrl = serverInfo.getPath();
                retryMax = serverInfo.getRetryCount();
                retryTimeout = serverInfo.getRetryTimeout();
                retryServers = serverInfo.getRetryHosts();
                startTime = System.currentTimeMillis();
                // retryInitial remembers the starting count, which lets the loop tell whether any
                // retry has happened yet.
                retryInitial = retryMax;
            }

            // build the IP based server urls
            List<ServerEntry> ips = rebuildServerUrls(ServerRegistry.getIpServers(), url);

            // One random id is shared by all attempts, so tracking events from retries can be
            // grouped.
            long requestId = random.nextLong();

            RequestTask<T> task = new RequestTask<T>(url, requestId, callback);
            task.context = context;

            // One builder is reused by every attempt, so a "Host" value set for an IP attempt
            // persists until a domain retry removes it.
            HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder().post();
            builder.setHeaders(new HttpHeaders.Builder().build());
            applyCommonParams(builder.config);
            String currentUrl = url;
            while (true) {
                // A per-attempt timestamp that separates attempts in the tracking events.
                String session =  String.valueOf(System.currentTimeMillis());
                try {
                    // The sign is appended after "?" to the current base, for example currentUrl +
                    // "?" + sign.
                    String requestUrl = currentUrl + "?" + sign;

                    //log
                    Logger.d("hgsdk.HttpUtils", "doRequest[" + requestUrl + "]");
                    HttpRequest request = builder.setUrl(requestUrl).build();
                    EventTracker.track(context, "g_api_start", "s_id", session, "api_reqId", requestId, "api_url", currentUrl,
                            "api_sign", sign, "api_params", request.getHeaders()!= null ? request.getHeaders().toString() : null );

                    HttpResponse response = clientConfig.newCall(request).execute();
                    // A thrown exception jumps to the catches, while a null response counts as not
                    // completed.
                    boolean completed = response != null;

                    // 校验Response完成性
                    boolean success = false;
                    int responseCode = -1;
                    String responseBody = null;
                    if (completed) {
                        success = response.isSuccessful();
                        responseCode = response.getCode();
                        responseBody = response.getBody();
                    }
                    Logger.d("hgsdk.HttpUtils","doRequest response:" + responseBody);
                    EventTracker.track(context, "g_api_end", "s_id", session, "api_reqId", requestId, "api_url", currentUrl,
                            "api_resp_code", responseCode, "api_resp_body", responseBody);

                    // 校验Response状态
                    T result = null;
                    // Parsing happens only for a successful reply with a body. A parse failure
                    // leaves result null, which run reports as -1003.
                    if (completed && success && responseBody != null) {
                        try {
                            result = callback.getResponseResultObject();
                            result.parseJson(responseBody);
                        } catch (Exception ex) {
                            result = null;
                            Logger.e("hgsdk.HttpUtils","doRequest parse failed. " + ex.getMessage());
                            EventTracker.trackActionError(context, "g_api_end", "parseJson", ex, "s_id", session, "api_reqId", requestId, "api_url", currentUrl,
                                    "api_resp_code", responseCode, "api_resp_body", responseBody);
                        }
                    }

                    // Any response, even an HTTP error, marks the task completed, which ends the
                    // retries.
                    task.setResult(completed, responseCode, success, responseBody, result);

                    if (null != domainUrl) {
                        // Records the base of the url that answered. For example, currentUrl B +
                        // domainUrl gives B.
                        ServerRegistry.setAvailableServer(currentUrl.substring(0, currentUrl.indexOf(domainUrl)));
                    }
                    break;

                } catch (FileNotFoundException ex) {
                    task.setError(-1004, "FileNotFoundException");
                    EventTracker.trackError(context, "g_api_error", ex, "s_id", session, "api_reqId", requestId, "api_url", currentUrl);
                    Logger.e("hgsdk.HttpUtils","doRequest fileNotFoundException");
                    ex.printStackTrace();
                } catch (UnknownHostException | CertificateException ex) {
                    task.setError(-1007, "UnknownHostException");
                    EventTracker.trackError(context, "g_api_error", ex, "s_id", session, "api_reqId", requestId, "api_url", currentUrl);
                    Logger.e("hgsdk.HttpUtils","doRequest unknownHostException");
                    ex.printStackTrace();
                    // before any other retry, retry once with an IP based url (it needs the server info's path)
                    if (retryMax == retryInitial && domainUrl != null && ips != null && ips.size() > 0) {
                        long time = System.currentTimeMillis();
                        ServerEntry ipData = ips.remove(0);
                        // The new target is the IP base joined to the same path, and the original
                        // host name goes into the shared config under "Host".
                        currentUrl = ipData.getUrl() + domainUrl;
                        hostName = ipData.getHost();
                        EventTracker.trackAction(context, "g_api_error", "retry2", "s_id", session, "api_host", hostName, "api_url", ipData.getUrl(),
                                "retry_left", retryMax, "retry_time", time - startTime);
                        builder.config.set("Host", hostName);
                        // The IP attempt also uses up one retry.
                        --retryMax;
                        continue;
                    }
                } catch (TimeoutException ex) {
                    task.setError(-1005, "timeoutException");
                    EventTracker.trackError(context, "g_api_error", ex, "s_id", session, "api_reqId", requestId, "api_url", currentUrl);
                    Logger.e("hgsdk.HttpUtils","doRequest timeoutException");
                    ex.printStackTrace();
                } catch (Exception ex) {
                    task.setError(-1006, "ConnectionClosed");
                    EventTracker.trackError(context, "g_api_error", ex, "s_id", session, "api_reqId", requestId, "api_url", currentUrl);
                    Logger.e("hgsdk.HttpUtils","doRequest execute Exception:" + ex.getMessage());
                    ex.printStackTrace();
                }

                // retry only when do not get response.
                if (task.completed || retryMax <= 0) {
                    break;
                }

                // stop retrying once the retry time is over.
                long time = System.currentTimeMillis();
                // The time budget counts from the first attempt. With retryTimeout 5000, a failure
                // at startTime + 6000 stops the loop.
                if (time >= startTime + retryTimeout) {
                    break;
                }

                //retry with domain url.
                if (null != retryServers && retryServers.size() > 0) {
                    // The first remaining retry host is logged and then removed, so each host is
                    // tried at most once.
                    hostName = retryServers.get(0);
                    EventTracker.trackAction(context, "g_api_error", "retry", "s_id", session, "api_host", hostName, "retry_left", retryMax, "retry_time", time - startTime);
                    currentUrl = retryServers.remove(0) + domainUrl;
                    // Clears the "Host" value an earlier IP attempt may have set, so the domain
                    // url goes out without it.
                    builder.config.getValues().remove("Host");
                } else {
                    break;
                }

                // Example: with retryCount 2, an unknown host leads to the IP retry (1 left). If
                // that times out, the first retry host is tried (0 left). If that fails too, the
                // loop ends after three attempts.
                --retryMax;
            }

            // Runs on the main thread whatever the outcome, and run makes exactly one callback
            // call.
            CommonUtils.runOnMainThread(context, task);
        });
        return null;
    }
}
