/*
 * Hosts a WebView that shows a page built by AdvertConfig and hands control to the subclass's
 * openContent when the config is not usable or a navigation carries the content marker. onCreate
 * sets up the view and cookies, then fetches a deferred app link; only after that callback, or
 * after the fetch throws, is the page loaded, and only when there is no saved state. Every
 * navigation goes through handleUrl, which may store a link in AdvertPrefs and reload the
 * configured page. The loading and hasError flags, shared by the page callbacks, decide whether
 * the WebView or the reload button and error text are visible.
 */
package com.selrelio.rediradvertminsdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.facebook.applinks.AppLinkData;
import com.selrelio.rediradvertminsdk.AdvertConfig;
import com.selrelio.rediradvertminsdk.AdvertUrlParser;
import com.selrelio.rediradvertminsdk.R;
import com.selrelio.rediradvertminsdk.deeplink.DeepLinkHandler;
import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

import java.util.HashMap;

/**
 * Subclasses supply openContent, which runs whenever the flow leaves the web page; the layout must
 * contain web_view, progressBar, reload_button and error_message_view.
 */
public abstract class AdvertWebActivity extends AppCompatActivity {
    private static Function0 noOpAction = (Function0)NoOpAction.INSTANCE;
    public static final AdvertWebActivity.Companion Companion = new AdvertWebActivity.Companion();
    /**
     * Set on page start and cleared on page finish, so onPageFinished only reveals the WebView for
     * a load it saw begin.
     */
    private boolean loading;
    /**
     * Set by onReceivedError and cleared in onPageFinished; while true, the finish callback leaves
     * the WebView hidden and the error controls showing.
     */
    private boolean hasError;
    // Preferences are created on first access
    private final Lazy preferencesLazy = LazyKt.lazy((Function0)(new Function0() {
        public Object invoke() {
            return new AdvertPrefs((Context)AdvertWebActivity.this);
        }
    }));
    /**
     * Maps a boxed view id to its View; created on the first findCachedView call.
     */
    private HashMap viewCache;

    /**
     * Any deep link is handled before the page is loaded, so a link stored by DeepLinkHandler can
     * affect the config built in loadAdvert.
     */
    private final void handleDeferredDeepLink(final Bundle savedInstanceState) {
        try {
            AppLinkData.fetchDeferredAppLinkData((Context)this, (AppLinkData.CompletionHandler)(new AppLinkData.CompletionHandler() {
                public final void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    // Null means no deferred link was found; the page is still loaded below.
                    if(appLinkData != null) {
                        DeepLinkHandler deepLinkHandler = new DeepLinkHandler((Context)AdvertWebActivity.this);
                        Uri targetUri = appLinkData.getTargetUri();
                        deepLinkHandler.handle(targetUri);
                    }

                    // The completion handler's thread is not fixed, and the WebView must be used
                    // on the UI thread, so loadAdvert is posted there.
                    AdvertWebActivity.this.runOnUiThread((Runnable)(new Runnable() {
                        public final void run() {
                            // With saved state, onRestoreInstanceState has already put back the
                            // WebView's page, and loading again would replace it.
                            if(savedInstanceState == null) {
                                AdvertWebActivity.this.loadAdvert();
                            }

                        }
                    }));
                }
            }));
        } catch (Exception e) {
            // If the fetch throws, the page is loaded at once on the onCreate thread, again only
            // on a fresh start.
            if(savedInstanceState == null) {
                this.loadAdvert();
            }
        }

    }

    // Matches both the plain and the URL-encoded form of the content marker
    private final boolean isContentUrl(String url) {
        // For example, a redirect parameter such as next=%3Fcontent%3D1 matches through the second
        // test.
        return url.contains("content=1") || url.contains("content%3D1");
    }

    private final AdvertPrefs getPreferences() {
        return (AdvertPrefs)this.preferencesLazy.getValue();
    }

    /**
     * The URL is built before usability is checked, but it is only used when the config is usable;
     * otherwise the subclass shows its content.
     */
    private final void loadAdvert() {
        AdvertConfig config = (new AdvertConfig((Context)this)).build();
        String url = config.buildUrl();
        if(config.isUsable()) {
            ((WebView)this.findCachedView(R.id.web_view)).loadUrl(url);
        } else {
            this.openContent();
        }
    }

    /**
     * Settings and clients are attached before any load; clearCache(true) also deletes disk files,
     * and clearHistory leaves back navigation with nothing earlier to return to.
     */
    private final void configureWebView() {
        this.applyWebSettings();
        WebView webView = (WebView)this.findCachedView(R.id.web_view);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(this.createWebViewClient());
        // An empty subclass keeps the default chrome behaviour.
        webView.setWebChromeClient(new WebChromeClient() {});
        ((WebView)this.findCachedView(R.id.web_view)).clearCache(true);
        ((WebView)this.findCachedView(R.id.web_view)).clearHistory();
    }

    /**
     * JavaScript and DOM storage are on and file access is off; wide viewport with overview mode
     * fits the page to the screen width, and built-in zoom with hidden controls allows pinch zoom
     * only.
     */
    private final void applyWebSettings() {
        WebView webView = (WebView)this.findCachedView(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(false);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(true);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
    }

    private final void configureCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, third-party cookies are enabled per WebView.
        if(Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies((WebView)this.findCachedView(R.id.web_view), true);
        } else {
            // On older versions the sync manager must exist before onPause calls
            // CookieSyncManager.getInstance, which fails otherwise.
            CookieSyncManager.createInstance((Context)this);
            cookieManager.setAcceptCookie(true);
        }

    }

    private final WebViewClient createWebViewClient() {
        return (WebViewClient)(new WebViewClient() {
            // Stores the advert target or opens content instead of loading the URL when the parser recognises it
            private final boolean handleUrl(String url) {
                // Cases: fix without content stores the normalized link and reloads the advert;
                // fix with content stores "content" and opens content; content alone opens
                // content; neither loads url in this WebView.
                AdvertUrlParser parser = new AdvertUrlParser();
                boolean isContent = parser.hasContentParam(url);
                boolean isAdvert = parser.hasFixParam(url);
                if(isAdvert) {
                    if(!isContent) {
                        String advertUrl = parser.normalizeLink(url);
                        AdvertPrefs preferences = AdvertWebActivity.this.getPreferences();
                        preferences.setAdvertUrl(advertUrl);
                        // Stores the extracted target, then reloads the configured advert in
                        // place of url.
                        AdvertWebActivity.this.loadAdvert();
                        return true;
                    }

                    // The literal "content" is stored in place of a link when both markers are
                    // present.
                    AdvertWebActivity.this.getPreferences().setAdvertUrl("content");
                }

                if(isContent) {
                    AdvertWebActivity.this.openContent();
                } else {
                    ((WebView)AdvertWebActivity.this.findCachedView(R.id.web_view)).loadUrl(url);
                }

                // Returning true cancels the WebView's own navigation, since every case above has
                // already acted on the URL.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressBar progressBar = (ProgressBar)AdvertWebActivity.this.findCachedView(R.id.progressBar);
                progressBar.setVisibility(View.INVISIBLE);
                // Example: after an error, hasError is true here, so the WebView stays hidden and
                // the reload button and message stay visible.
                if(AdvertWebActivity.this.loading && !AdvertWebActivity.this.hasError) {
                    WebView webView = (WebView)AdvertWebActivity.this.findCachedView(R.id.web_view);
                    webView.setVisibility(View.VISIBLE);
                    Button reloadButton = (Button)AdvertWebActivity.this.findCachedView(R.id.reload_button);
                    reloadButton.setVisibility(View.INVISIBLE);
                    TextView errorMessageView = (TextView)AdvertWebActivity.this.findCachedView(R.id.error_message_view);
                    errorMessageView.setVisibility(View.INVISIBLE);
                }

                // Both flags are reset so the next load starts clean.
                AdvertWebActivity.this.hasError = false;
                AdvertWebActivity.this.loading = false;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Button reloadButton = (Button)AdvertWebActivity.this.findCachedView(R.id.reload_button);
                reloadButton.setVisibility(View.INVISIBLE);
                TextView errorMessageView = (TextView)AdvertWebActivity.this.findCachedView(R.id.error_message_view);
                errorMessageView.setVisibility(View.INVISIBLE);
                WebView webView = (WebView)AdvertWebActivity.this.findCachedView(R.id.web_view);
                // The spinner shows only while the WebView is hidden, as on the first load or
                // after an error; navigating within a visible page shows none.
                if(webView.getVisibility() != View.VISIBLE) {
                    ProgressBar progressBar = (ProgressBar)AdvertWebActivity.this.findCachedView(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                }

                AdvertWebActivity.this.loading = true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ProgressBar progressBar = (ProgressBar)AdvertWebActivity.this.findCachedView(R.id.progressBar);
                progressBar.setVisibility(View.INVISIBLE);
                WebView webView = (WebView)AdvertWebActivity.this.findCachedView(R.id.web_view);
                webView.setVisibility(View.INVISIBLE);
                // A null failingUrl becomes "", which counts as not content, so the reload
                // controls appear; a failing content URL leaves a blank screen without them.
                if(!AdvertWebActivity.this.isContentUrl(failingUrl != null?failingUrl:"")) {
                    Button reloadButton = (Button)AdvertWebActivity.this.findCachedView(R.id.reload_button);
                    reloadButton.setVisibility(View.VISIBLE);
                    TextView errorMessageView = (TextView)AdvertWebActivity.this.findCachedView(R.id.error_message_view);
                    errorMessageView.setVisibility(View.VISIBLE);
                }

                // onPageFinished follows the error and reads this flag to keep the WebView hidden.
                AdvertWebActivity.this.hasError = true;
            }

            // Used from API 24; a null request or URL becomes "", which handleUrl then loads as a
            // plain URL.
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri requestUrl;
                String url;
                if(request == null || (requestUrl = request.getUrl()) == null || (url = requestUrl.toString()) == null) {
                    url = "";
                }

                return this.handleUrl(url);
            }

            // Older callback form, routed to the same handler.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return this.handleUrl(url);
            }
        });
    }

    // Looks up views by id once and keeps them for later calls
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View)this.viewCache.get(Integer.valueOf(id));
        // findViewById returns null for an id absent from the layout, and a cached null fails this
        // check, so such an id is looked up again on every call.
        if(cachedView == null) {
            cachedView = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), cachedView);
        }

        return cachedView;
    }

    /**
     * Called from loadAdvert and handleUrl, both on the UI thread.
     */
    public abstract void openContent();

    public void onBackPressed() {
        // Back first walks the WebView's history; only when it is empty does the activity finish.
        if(((WebView)this.findCachedView(R.id.web_view)).canGoBack()) {
            ((WebView)this.findCachedView(R.id.web_view)).goBack();
        } else {
            super.onBackPressed();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findCachedView call, or every lookup returns null.
        this.setContentView(R.layout.activity_web);
        this.configureWebView();
        this.configureCookies();
        ((Button)this.findCachedView(R.id.reload_button)).setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View clickedView) {
                ((WebView)AdvertWebActivity.this.findCachedView(R.id.web_view)).reload();
            }
        });
        // Runs last, so the WebView and cookies are ready before any page load.
        this.handleDeferredDeepLink(savedInstanceState);
    }

    protected void onPause() {
        super.onPause();
        // Cookies are written to persistent storage whenever the activity leaves the foreground.
        if(Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((WebView)this.findCachedView(R.id.web_view)).restoreState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((WebView)this.findCachedView(R.id.web_view)).saveState(outState);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * A Function0 whose invoke does nothing and returns Unit.INSTANCE; noOpAction holds its single
     * INSTANCE.
     */
    static final class NoOpAction extends Lambda implements Function0 {
        public static final AdvertWebActivity.NoOpAction INSTANCE = new AdvertWebActivity.NoOpAction();

        public final void doNothing() {
        }

        NoOpAction() {
            super(0);
        }

        public Object invoke() {
            this.doNothing();
            return Unit.INSTANCE;
        }
    }
}
