/*
 * Lays out the browser inside one FrameLayout: a container holding the page stack, then a centred
 * progress bar and error text, then a top-end bar of menu buttons. Pages are kept in the pages
 * list and in the container in the same order, so the last list entry is the page on screen.
 * goBack and destroy take pages off both together, and the host is told to close when nothing is
 * left to go back to.
 */
package com.ralsatec.browser;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsatec.global.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's content: a stack of pages (a second page opens on top of the first), a loading
 * indicator, a network error text and the web info's menu items.
 */
public class BrowserView extends FrameLayout {

    private final BrowserHost host;
    private final List<WebDelegate> pages = new ArrayList<>();
    /**
     * Added first, so the later children (indicator, error text, menu bar) draw over the pages.
     */
    private final FrameLayout pageContainer;
    private final LinearLayout itemBar;
    private final ProgressBar loadingView;
    /**
     * Centred text that replaces the loading indicator when a load fails; hidden at start.
     */
    private final TextView errorView;

    public BrowserView(Context context, BrowserHost host, String webId) {
        super(context);
        this.host = host;
        pageContainer = new FrameLayout(context);
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(ResourceUtils.getString(context, "hg_browser_network_error"));
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        itemBar = new LinearLayout(context);
        addView(itemBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Adds a page on top of the others and returns it. */
    public WebDelegate createWebView(WebViewClient client, WebChromeClient chromeClient, String pageKind) {
        // A new page goes at the end of the list and on top in the container; its clients are set
        // before it is returned, so the caller only needs to load a URL.
        WebDelegate page = new WebDelegate(getContext());
        page.setWebViewClient(client);
        page.setWebChromeClient(chromeClient);
        pages.add(page);
        pageContainer.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }

    public void addItem(final WebInfo.Item item) {
        Button button = new Button(getContext());
        button.setText(item.title);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item of any other type makes a button that does nothing when tapped.
                if ("share".equals(item.type)) {
                    host.share();
                } else if ("close".equals(item.type)) {
                    host.closeDialog();
                }
            }
        });
        itemBar.addView(button);
    }

    /** The URL the first page was opened with. */
    public String getOriginalUrl() {
        // Null when no page exists, including after destroy.
        return pages.isEmpty() ? null : pages.get(0).getOriginalUrl();
    }

    /** Back in the top page's history, else closes a second page, else closes the browser. */
    public void goBack() {
        if (pages.isEmpty()) {
            host.closeDialog();
            return;
        }
        // Example: with two pages and no history on the top one, the top page is removed and
        // destroyed, leaving the first; pressing back again with no history there makes the host
        // close the dialog.
        WebDelegate top = pages.get(pages.size() - 1);
        if (top.canGoBack()) {
            top.goBack();
        } else if (pages.size() > 1) {
            pages.remove(top);
            pageContainer.removeView(top);
            top.destroy();
        } else {
            host.closeDialog();
        }
    }

    /**
     * The loading and error states exclude each other; each one hides the other before showing
     * itself.
     */
    public void showLoading() {
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void showNetworkError() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Once a page starts loading, both overlays are hidden.
     */
    public void onPageStarted() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /**
     * Afterwards the list is empty, so goBack closes the dialog and getOriginalUrl returns null.
     */
    public void destroy() {
        for (WebDelegate page : pages) {
            pageContainer.removeView(page);
            page.destroy();
        }
        pages.clear();
    }
}
