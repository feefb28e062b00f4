/*
 * Shows a web page inside a full-screen dialog hosted by BrowserActivity, and routes its
 * navigation, file picking and failures. openBrowser fetches page data through OpenBrowserTask,
 * whose success launches BrowserActivity, which calls showBrowser. The dialog's onCreate then
 * checks the network and parses the JSON into WebInfo. It either loads the page or reports failure
 * one second later and closes everything. The static instance and currentActivity fields tie the
 * one visible dialog to its host activity, so closeAll, dispatchActivityResult and URL handling
 * all act on that pair. File choosers started by the page return through the host activity's
 * onActivityResult into handleActivityResult.
 */
package com.ralsatec.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsatec.RalsaTec;
import com.ralsatec.analyze.Analytics;
import com.ralsatec.bean.RoleInfo;
import com.ralsatec.common.ErrorCode;
import com.ralsatec.dialog.BaseDialog2;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.listener.IBrowserCallback;
import com.ralsatec.utils.AppUtils;
import com.ralsatec.global.utils.ResourceUtils;
import com.ralsatec.utils.SdkManager;

import java.net.URLEncoder;

import org.json.JSONObject;

/** Handles web display, file selection, callbacks and activity launcher logic. */
public class Browser extends BaseDialog2 implements BrowserHost {

    // state -----------------------------------------------------------------
    private static final String TAG = "framelib.Browser";
    /**
     * The one dialog currently shown; showBrowser replaces it, and closeAll and
     * onDetachedFromWindow set it back to null.
     */
    private static Browser instance = null;
    /**
     * Activity hosting the dialog, set by showBrowser; it starts file choosers and external
     * intents, and closeAll finishes it.
     */
    private static Activity currentActivity = null;    //公共Activity
    /**
     * Request code passed to startActivityForResult by startFileChooser and checked again in
     * handleActivityResult and handleFileResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10119;
    /**
     * Shared handler used by showFailure and postFailure to delay failure reports by 1000 ms.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()); //主线程延时使用
    private final String webId;
    /**
     * URL-encoded login data that handleUrl appends as a data query parameter; it is set only for
     * login pages of the normal kind.
     */
    private String extraData;
    /**
     * Host of the login page URL; handleUrl adds extraData only to URLs whose host equals this.
     */
    private String extraHost;
    private final String jsonData;
    /**
     * Activity passed to the constructor, used when building URL parameters in buildAndLoad.
     */
    private Activity activity;
    /**
     * Pending callback from the single-Uri openFileChooser overloads; cleared once a result is
     * delivered.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser, answered with an array of Uris by handleFileResult.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    /**
     * Root view built in onCreate; it is null before that and after onDetachedFromWindow, which is
     * why most uses check it.
     */
    private BrowserView webLayout;
    private IBrowserCallback browserCallback;

    public Browser(Activity context, String webId, String jsonData, IBrowserCallback callback) {
        super(context, ResourceUtils.getStyleId(context, "HuThemeCustomDialog"));
        this.webId = webId;
        this.browserCallback = callback;
        this.jsonData = jsonData;
        this.activity = context;
        // Window features are requested here, before onCreate sets any content, because requesting
        // a feature after content is added throws.
        setupWindow();
    }

    // public -----------------------------------------------------------------

    /** 关闭所有的Browser 容器 */
    public static void closeAll() {

        try {
            // Dismissing the dialog detaches its window, so onDetachedFromWindow destroys the
            // layout. The host activity is finished next so no empty BrowserActivity stays open.
            if (instance != null && instance.isShowing()) {//关闭
                instance.dismiss();
                instance = null;
            }
            if (currentActivity != null) {
                currentActivity.finish();
                currentActivity = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ui / layout ---------------------------------------------------------

    /** 创建web容器 */
    private WebDelegate createWebView(String pageKind) {
        // Builds the client pair shared by every web view in this dialog. The chrome client
        // captures file-chooser callbacks, and the view client routes navigation through
        // handleUrl. Returns null while the layout does not exist.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileCallbacks = filePathCallback;//保存回调用于选择文件后回调数据
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String accept = "*/*";
                if (acceptTypes != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < acceptTypes.length; i++) {
                        sb.append(acceptTypes[i]);
                        if (i < acceptTypes.length - 1) {
                            sb.append(";");
                        }
                    }
                    accept = sb.toString();
                }
                startFileChooser(accept);
                // Returning true means the request is taken, so fileCallbacks must later receive a
                // value, even null, through handleActivityResult.
                return true;
            }

            // These overloads fill fileCallback rather than fileCallbacks, so handleActivityResult
            // answers them with one Uri instead of an array; the capture argument is ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                fileCallback = uploadMsgs;
                startFileChooser(null);
            }

            public void openFileChooser(ValueCallback uploadMsgs, String acceptType) {
                fileCallback = uploadMsgs;
                startFileChooser(acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                fileCallback = uploadMsgs;
                startFileChooser(acceptType);
            }
        };
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (getWebLayout(Browser.this) != null) {
                    getWebLayout(Browser.this).onPageStarted();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Links tagged typeHero=secondPage open in a new web view that the layout creates
                // with the same clients and page kind. Returning true stops the current view from
                // loading them.
                if (url.contains("typeHero=secondPage")) {
                    getWebLayout(Browser.this).createWebView(this, chromeClient, pageKind).loadUrl(url);
                    return true;
                }
                // Every other URL goes through handleUrl. That method loads http and https in this
                // view itself and returns true, so WebView does not load the URL a second time.
                return dispatchUrl(Browser.this, view, url);//默认的
            }
        };
        return getWebLayout(Browser.this) != null ? getWebLayout(Browser.this).createWebView(client, chromeClient, pageKind) : null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        // Only the array callback is answered here; handleActivityResult deals with the single-Uri
        // case.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || this.fileCallbacks == null) return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multiple picks arrive in ClipData, one Uri per item.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            // When the intent also carries a data string, that single Uri replaces the ClipData
            // list.
            if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
        }
        // A cancel, a failed pick or a missing intent sends null, which still completes the
        // pending request; clearing the field afterwards prevents a second delivery.
        fileCallbacks.onReceiveValue(results);
        fileCallbacks = null;
    }

    /** 打开browser */
    public static void openBrowser(Activity activity, String webId, IBrowserCallback callback) {
        // Fetches page data by webId: OpenBrowserTask runs on the UI thread, requests the web info
        // and, on success, launches BrowserActivity.
        Log.d(TAG, "openBrowser...webId: " + webId);

        //执行线程任务
        activity.runOnUiThread(new OpenBrowserTask(activity, webId, callback));
    }

    // main api -------------------------------------------------------------

    /**
     * 打开一个Activity来显示
     */
    public static void launchActivity(final Activity activity, final String webId, final String jsonStr) {

        // Starts BrowserActivity from the UI thread; that activity parses the JSON again and then
        // shows the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BrowserActivity.launch(activity, webId, jsonStr);
            }
        });
    }

    public static void showBrowser(Activity activity, String fusedId, String jsonData, IBrowserCallback callback) {
        try {
            // A previous dialog is dismissed first so only one Browser is visible; unlike
            // closeAll, this does not finish its host activity.
            if (instance != null && instance.isShowing()) instance.dismiss();
            currentActivity = activity;
            instance = new Browser(activity, fusedId, jsonData, callback);
            instance.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openBrowserByJson(Activity activity, String jsonStr, IBrowserCallback callback) {
        Log.d(TAG, "openBrowserByJson...json: " + jsonStr);

        // Unlike openBrowser, nothing is fetched: the given JSON goes straight to BrowserActivity
        // with an empty web id. The callback is stored in SdkManager for BrowserActivity to read
        // back.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //统计
                Analytics.reportBrowserOpen(activity, "");
                SdkManager.getInstance().setBrowserCallback(callback);

                //启动一个Activity
                launchActivity(activity, "", jsonStr);
            }
        });
    }

    /**
     * 打开文件选择器
     */
    private void startFileChooser(String mime) {
        // Uses the static host activity, so nothing opens before showBrowser or after closeAll
        // clears it.
        if (getActivity() == null) return;
        if (TextUtils.isEmpty(mime)) mime = "*/*";
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mime.contains(";") ? "*/*" : mime);
        if (mime.contains(";")) i.putExtra(Intent.EXTRA_MIME_TYPES, mime.split(";"));
        // The pick comes back to the host activity's onActivityResult, which forwards it here
        // through dispatchActivityResult.
        getActivity().startActivityForResult(Intent.createChooser(i, ""), FILE_CHOOSER_REQUEST_CODE);
    }


    /**
     * 网络是否可用
     */
    private boolean isNetworkEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as unavailable.
        NetworkInfo net = manager.getActiveNetworkInfo();
        return net != null && net.isAvailable();
    }

    // helpers ---------------------------------------------------------------

    /**
     * 将Activity的返回结果转给当前的Browser
     */
    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that arrive while no dialog is shown are dropped.
        Browser foreground = instance;
        if (foreground != null) foreground.handleActivityResult(requestCode, resultCode, data);
    }

    // implement BrowserHost ------------------------------------------------

    @Override
    public void closeDialog() {
        // Closing the dialog also finishes the host activity.
        closeAll();
    }

    @Override
    public void share() {
        try {
            String url = webLayout != null ? webLayout.getOriginalUrl() : "";
            // Nothing is shared while the layout is missing or has no URL.
            if (TextUtils.isEmpty(url)) return;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getAppName(getContext())+"\n\n"+url+(url.contains("?")?"&":"?")+"share=1");
            sharingIntent.setType("text/plain");
            getContext().startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Throwable e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    @Override
    public void onBackPressed() {

        // BrowserView decides what going back does; the dialog closes here only when there is no
        // layout.
        if (webLayout != null) webLayout.goBack();
        else closeAll();
    }

    /**
     * 重写回调函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 28 and later, content is drawn into the display cutout and behind the status bar;
        // older versions use plain full-screen flags. Both run before setContentView, as feature
        // requests must.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // 允许内容延伸到刘海区域
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode  =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES ;
            getWindow().setAttributes(layoutParams);

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |         //布局稳定
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //内容延伸到状态栏下
            );
        }else{
            //全screen
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout must exist before parseAndLoad, which calls showLoading or showNetworkError
        // on it.
        webLayout = new BrowserView(getContext(), this, webId);
        setContentView(webLayout);

        parseAndLoad(webId, jsonData);
    }

    /**
     * 处理web Info
     */
    private void parseAndLoad(String id, String raw) {
        String fail;
        // When offline, parsing is skipped and the network error code becomes the failure message;
        // a JSON or parse error uses the exception message instead. Either way showFailure closes
        // the dialog one second later.
        if (isNetworkEnable(getContext())) {
            // network available
            webLayout.showLoading();
            try {
                WebInfo info = WebInfo.parse(new JSONObject(raw));
                handleResponse(info, id);
                // Returning here skips showFailure after a successful parse.
                return;
            } catch (Exception ex) {
                ErrorUtils.printExceptionInfo(ex);
                fail = ex.getMessage();
            }
        } else {
            // no network
            webLayout.showNetworkError();
            fail = ErrorCode.NET_ERROR.getCodeAndMessage(getContext());
        }
        showFailure(id, fail);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroying the layout on detach releases its web views, and clearing instance makes
        // dispatchActivityResult ignore late results.
        if (webLayout != null) {
            webLayout.destroy();
            webLayout = null;
        }
        instance = null;    //释放
    }

    // life-cycle ----------------------------------------------------------

    @Override
    public void show() {
        super.show();
        // The size is set after super.show() so the shown window covers the whole screen rather
        // than keeping the dialog theme's size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // window setup --------------------------------------------------------

    private void setupWindow() {
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置背影透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window do not cancel the dialog; back presses go through
        // onBackPressed instead.
        setCanceledOnTouchOutside(false);
    }

    // small helpers ----------------------------------------------------

    private boolean handleUrl(WebView view, String url) {
        if (view == null) return false;
        // http and https load in this view, usdkultra goes to SchemeHandler, and any other scheme
        // becomes an ACTION_VIEW intent. False is returned only when that intent cannot be
        // started.
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            String param = Uri.parse(url).getQueryParameter("data");
            if (extraData != null && TextUtils.isEmpty(param) && TextUtils.equals(Uri.parse(url).getHost(), extraHost)) {
                url = url + (url.contains("?") ? ("&data=" + extraData) : ("?&data=" + extraData));
            }
            view.loadUrl(url);
            return true;
        } else if (scheme.equals("usdkultra")) {
            SchemeHandler.handle(currentActivity, Uri.parse(url));
            return true;
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the target app open in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                currentActivity.startActivity(i);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    private void loadOrDispatch(WebView webView, String url) {
        // Routes URLs the same way as handleUrl, but without adding login data or reporting
        // whether the URL was handled.
        if (webView == null) return;
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            webView.loadUrl(url);
            return;
        }
        if (scheme.equals("usdkultra")) {
            SchemeHandler.handle(currentActivity, Uri.parse(url));
            return;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentActivity.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends common and role parameters to the page URL through BrowserParams. Without RoleInfo,
     * every role field is an empty string and the channel id is still sent.
     */
    private void buildAndLoad(WebDelegate webView, WebInfo info, boolean login) {
        String url = info.getUrl();
        try {
            String common = BrowserParams.getCommonParams();
            String roleChannelId = RalsaTec.getInstance().getChannelId() + "";
            String serverId = "", serverName = "", roleId = "", roleName = "", roleLevel = "", vipLevel = "";
            RoleInfo roleInfo = SdkManager.getInstance().getRoleInfo();
            if (roleInfo != null) {
                serverId = roleInfo.getServerId();
                serverName = roleInfo.getServerName();
                roleId = roleInfo.getRoleId();
                roleName = roleInfo.getRoleName();
                roleLevel = roleInfo.getRoleLevel();
                vipLevel = roleInfo.getVipLevel();
            }
            String extraParams = BrowserParams.getRoleParams(roleChannelId, serverId, serverName, roleId, roleName, roleLevel, vipLevel, "0");
            url = BrowserParams.appendParams(activity, url, extraParams, common, login);   //添加参数
        } catch (Throwable t) {
            ErrorUtils.printExceptionInfo(t);
        } finally {
            // The finally block loads the page even if building parameters threw; in that case url
            // still holds the unmodified page URL.
            loadOrDispatch(webView, url);
        }
    }

    private void showFailure(final String id, final String msg) {
        // The one-second delay keeps the loading or network-error view on screen before the
        // failure is reported and everything closes.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.reportBrowserResult(getContext(), id, "0", msg);
                if (getBrowserCallback(Browser.this) != null) {
                    getBrowserCallback(Browser.this).onFailed(id, msg);
                }
                closeAll();
            }
        }, 1000L);
    }

    /**
     * 解析成功后在主线程创建web容器并加载
     */
    private void handleResponse(final WebInfo info, final String id) {
        // Success is reported as soon as the JSON parses, before any web view exists.
        Analytics.reportBrowserResult(getContext(), id, "1", "success");
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A loginType of 1 marks a login page. Ids starting with bloc., for example
                // bloc.shop, select the bloc page kind; any other id, or an empty one, is normal.
                boolean login = info.getLoginType() == 1;
                boolean bloc = !TextUtils.isEmpty(id) && id.startsWith("bloc.");
                WebDelegate webView = buildWebView(Browser.this, bloc ? "bloc" : "normal");
                if (webView == null) {
                    return;
                }
                // Bloc pages get their parameters from buildAndLoad, so login data is kept only
                // for normal pages. It must be set before dispatchUrl below, which reads extraData
                // and extraHost.
                if (login && !bloc && getActivity() != null) {
                    setExtraData(Browser.this, URLEncoder.encode(LoginDataUtils.getData(getActivity())));
                    extraHost = Uri.parse(info.getUrl()).getHost();
                }
                if (getWebLayout(Browser.this) != null) {
                    // Each WebInfo item is handed to the layout before the page loads.
                    for (WebInfo.Item item : info.getItems()) {
                        getWebLayout(Browser.this).addItem(item);
                    }
                }
                Log.d(TAG, "url:" + info.getUrl());
                // Bloc pages load with common and role parameters; normal pages go through
                // handleUrl, which may append the login data.
                if (bloc) {
                    loadWithInfo(Browser.this, webView, info, login);
                } else {
                    // The WebDelegate is passed here where a WebView is expected.
                    dispatchUrl(Browser.this, webView, info.getUrl());
                }
            }
        });
    }

    // getters / setters ------------------------------------------------------

    public static String setExtraData(Browser b, String v) {
        // This and the static helpers below only forward to the given Browser's fields or methods.
        b.extraData = v;
        return v;
    }

    public static BrowserView getWebLayout(Browser b) {
        return b.webLayout;
    }

    public static void loadWithInfo(Browser b, WebDelegate w, WebInfo info, boolean login) {
        b.buildAndLoad(w, info, login);
    }

    public static boolean dispatchUrl(Browser b, WebView w, String url) {
        return b.handleUrl(w, url);
    }

    public static ValueCallback setFileCallback(Browser b, ValueCallback cb) {
        b.fileCallback = cb;
        return cb;
    }

    public static void startFileChooser(Browser b, String mime) {
        b.startFileChooser(mime);
    }

    public static ValueCallback setFileCallbacks(Browser b, ValueCallback cb) {
        b.fileCallbacks = cb;
        return cb;
    }

    public static IBrowserCallback getBrowserCallback(Browser b) {
        return b.browserCallback;
    }

    /**
     * Used when page data could not be fetched and no dialog exists yet; the failure goes through
     * the shared handler one second later.
     */
    public static void notifyFailed(Activity a, String id, String msg, IBrowserCallback cb) {
        postFailure(a, id, msg, cb);
    }

    private static void postFailure(final Activity activity, final String fusedId, final String message, final IBrowserCallback callback) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //统计失败
                Analytics.reportBrowserResult(activity, fusedId, "0", message);

                if (callback != null) {
                    callback.onFailed(fusedId, message);
                }
                // closeAll also finishes any host activity left from an earlier dialog.
                closeAll(); //关闭
            }
        }, 1000L);
    }

    /**
     * Returns the static host activity, which is null before showBrowser and after closeAll.
     */
    public static Activity getActivity() {
        return currentActivity;
    }

    public static WebDelegate buildWebView(Browser b, String pageKind) {
        return b.createWebView(pageKind);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // With no chooser pending, the result is ignored.
            if (fileCallback == null && fileCallbacks == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            // The array callback takes priority and is answered by handleFileResult. A single-Uri
            // callback receives data.getData() only on RESULT_OK, and null otherwise.
            if (fileCallbacks != null) {
                handleFileResult(requestCode, resultCode, data);
                return;
            }
            if (fileCallback == null) {
                return;
            }
            fileCallback.onReceiveValue(result);
        } else {
            // A result for another request code still releases any pending chooser with null, so
            // the page is not left waiting.
            if (fileCallback == null) {
                if (fileCallbacks != null) {
                    fileCallbacks.onReceiveValue(null);
                    fileCallbacks = null;
                }
                return;
            }
            fileCallback.onReceiveValue(null);
        }
        // Reached only after fileCallback has been answered, so it is cleared to prevent a second
        // delivery.
        fileCallback = null;
    }
}
