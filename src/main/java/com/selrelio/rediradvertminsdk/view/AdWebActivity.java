/*
 * Hosts a WebView that loads an advert URL built by AdvertConfig and decides what happens on each
 * navigation inside it. onCreate sets up the view, its client and cookies, wires the reload button
 * and starts the first load. loadAdvertContent either loads the built URL or hands over to the
 * subclass's showFallback. The WebViewClient sends each followed link through handleUrl, which
 * writes the unique flag and advert URL into AdvertPrefs and then reloads the advert, shows the
 * fallback or loads the link in place. The page callbacks share the loading and errorReceived
 * flags to choose which of the web view, progress bar, reload button and error message is visible.
 */
package com.selrelio.rediradvertminsdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.selrelio.rediradvertminsdk.AdvertConfig;
import com.selrelio.rediradvertminsdk.AdvertUrlParser;
import com.selrelio.rediradvertminsdk.R;
import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.HashMap;

/**
 * Subclasses supply showFallback, which runs when the built config is not usable or when a content
 * link is followed.
 */
public abstract class AdWebActivity extends AppCompatActivity {
     static final KProperty[] preferenceDelegates;
    /**
     * Set true in onPageStarted and cleared at the end of onPageFinished; a finished page is only
     * revealed while this is true.
     */
    private boolean loading;
    /**
     * Set by onReceivedError and reset in onPageFinished, so an error only keeps hidden the page
     * whose load finishes after it.
     */
    private boolean errorReceived;
    /**
     * Created on the first findCachedView call; it maps a boxed view id to the view found for that
     * id.
     */
    private HashMap viewCache;
    /**
     * Assigned in the constructor, but AdvertPrefs itself is only created on the first getValue,
     * by which time the activity can serve as its Context.
     */
    private final Lazy preferencesProvider;

    // A URL carrying the "content=1" marker (plain or URL-encoded) points at advert content.
    private final boolean isContentUrl(String url) {
        // Matching is case-sensitive, because ignoreCase is false: "a?content=1" and
        // "a%3Fcontent%3D1" both match, while "Content=1" does not.
        CharSequence sequence = (CharSequence )url;
        return StringsKt.contains(sequence, (CharSequence)"content=1", false) || StringsKt.contains(sequence, (CharSequence)"content%3D1", false);
    }

    private final AdvertPrefs resolvePreferences() {
        // Every call returns the one AdvertPrefs instance the lazy provider created.
        return (AdvertPrefs)this.preferencesProvider.getValue();
    }

    private final void loadAdvertContent() {
        // A fresh AdvertConfig is built on each call, so a reload started from handleUrl does not
        // reuse an earlier build.
        final AdvertConfig config = new AdvertConfig((Context)this).build();
        final String url = config.buildUrl();
        // The URL is built before the check but is loaded only when the config is usable;
        // otherwise the subclass fallback takes over instead of the web view.
        if (config.isUsable())
            ((WebView) this.findCachedView(R.id.web_view)).loadUrl(url);
        else this.showFallback();
    }

    /**
     * Settings come first, then scrollbars and clients; clearCache(true) also drops cached files
     * on disk, and clearHistory leaves onBackPressed with no earlier pages to go back to.
     */
    private final void configureWebView() {
        this.configureWebSettings();
        ((WebView) this.findCachedView(R.id.web_view)).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ((WebView) this.findCachedView(R.id.web_view)).setWebViewClient((WebViewClient)this.createWebViewClient());
        ((WebView) this.findCachedView(R.id.web_view)).setWebChromeClient((WebChromeClient) new WebChromeClient());
        ((WebView) this.findCachedView(R.id.web_view)).clearCache(true);
        ((WebView) this.findCachedView(R.id.web_view)).clearHistory();
    }

    /**
     * JavaScript, DOM storage, app cache, geolocation and script-opened windows are on, while file
     * access and databases are off. With multiple windows unsupported, a window.open loads in this
     * same view. Wide viewport plus overview mode fits wide pages to the screen. Pinch zoom works
     * because built-in controls are on, though their on-screen buttons are hidden.
     */
    private final void configureWebSettings() {
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setAllowContentAccess(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setAllowFileAccess(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setAllowFileAccessFromFileURLs(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setAllowUniversalAccessFromFileURLs(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setBlockNetworkImage(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setBlockNetworkLoads(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setDatabaseEnabled(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setGeolocationEnabled(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setLoadsImagesAutomatically(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setNeedInitialFocus(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setSaveFormData(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setSupportMultipleWindows(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setSupportZoom(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setDomStorageEnabled(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setAppCacheEnabled(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setJavaScriptEnabled(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setDisplayZoomControls(false);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setLoadWithOverviewMode(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setUseWideViewPort(true);
        ((WebView) this.findCachedView(R.id.web_view)).getSettings().setBuiltInZoomControls(true);
    }

    private final void configureCookies() {
        CookieManager cookieMngr = CookieManager.getInstance();
        // From API 21 third-party cookies have to be allowed per WebView, which is why the web
        // view must exist first. Older releases need a CookieSyncManager instance, and the sync()
        // call in onPause depends on it.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            cookieMngr.setAcceptThirdPartyCookies((WebView) this.findCachedView(R.id.web_view), true);
        else {
            CookieSyncManager.createInstance((Context)this);
            cookieMngr.setAcceptCookie(true);
        }

    }

    /**
     * The returned client reaches the activity's views, flags and preferences through the static
     * accessors below.
     */
    private final WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // The request-based form exists from API 24. A null request or URI leaves url as the
            // empty string, which still goes through handleUrl.
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = "";
                if (request != null) {
                    Uri requestUri = request.getUrl();
                    if (requestUri != null) {
                        String uriString = requestUri.toString();
                        if (uriString != null) {
                            url = uriString;
                        }
                    }
                }

                return this.handleUrl(url);
            }

            // This string form serves releases before API 24. A null view or url makes the
            // Intrinsics checks throw before handleUrl runs.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(url, "url");
                return this.handleUrl(url);
            }

            // An advert link is cancelled once the extracted link is stored and loadAdvertContent
            // has started its own load in its place. Content links are cancelled and
            // replaced by the fallback. Any other URL is cancelled and loaded again by hand so it
            // stays in this view.
            private final boolean handleUrl(String url) {
                AdvertUrlParser urlParser = new AdvertUrlParser();
                boolean isContent = urlParser.hasContentParam(url);
                String nonContentUrl;
                // The fix parameter sets unique before branching. For example, a fix link without
                // content stores its normalized link and restarts the advert load. A fix link with
                // content stores the word "content" and falls through to the content branch.
                if (urlParser.hasFixParam(url)) {
                    AdWebActivity.getPreferences(AdWebActivity.this).setUnique(true);
                    if (!isContent) {
                        nonContentUrl = urlParser.normalizeLink(url);
                        AdWebActivity.getPreferences(AdWebActivity.this).setAdvertUrl(nonContentUrl);
                        AdWebActivity.this.loadAdvertContent();
                        return true;
                    }

                    AdWebActivity.getPreferences(AdWebActivity.this).setAdvertUrl("content");
                }

                // The content branch clears unique again, so after a fix link with content, unique
                // ends false and the stored advert URL is "content".
                if (isContent) {
                    AdWebActivity.getPreferences(AdWebActivity.this).setUnique(false);
                    AdWebActivity.this.showFallback();
                    return true;
                } else {
                    ((WebView) AdWebActivity.this.findCachedView(R.id.web_view)).loadUrl(url);
                    return true;
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Unique is cleared after every finished page, whether or not handleUrl set it.
                AdWebActivity.getPreferences(AdWebActivity.this).setUnique(false);
                ProgressBar progressBar = (ProgressBar) AdWebActivity.this.findCachedView(R.id.progressBar);
                Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
                // INVISIBLE rather than GONE, so the views keep their layout space when hidden.
                progressBar.setVisibility(View.INVISIBLE);
                // The page is shown only if onPageStarted ran and no error came in between. For
                // example, a failed load keeps its error views on screen, and both flags are then
                // reset for the next load.
                if (AdWebActivity.isLoading(AdWebActivity.this) && !AdWebActivity.hasError(AdWebActivity.this)) {
                    WebView webView = (WebView) AdWebActivity.this.findCachedView(R.id.web_view);
                    Intrinsics.checkExpressionValueIsNotNull(webView, "web_view");
                    webView.setVisibility(View.VISIBLE);
                    Button reloadButton = (Button) AdWebActivity.this.findCachedView(R.id.reload_button);
                    Intrinsics.checkExpressionValueIsNotNull(reloadButton, "reload_button");
                    reloadButton.setVisibility(View.INVISIBLE);
                    TextView errorMessageView = (TextView) AdWebActivity.this.findCachedView(R.id.error_message_view);
                    Intrinsics.checkExpressionValueIsNotNull(errorMessageView, "error_message_view");
                    errorMessageView.setVisibility(View.INVISIBLE);
                }

                AdWebActivity.setErrorReceived(AdWebActivity.this, false);
                AdWebActivity.setLoading(AdWebActivity.this, false);
            }

            // Each new load hides the error views so a retry starts clean.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Button reloadButton = (Button) AdWebActivity.this.findCachedView(R.id.reload_button);
                Intrinsics.checkExpressionValueIsNotNull(reloadButton, "reload_button");
                reloadButton.setVisibility(View.INVISIBLE);
                TextView errorMessageView = (TextView) AdWebActivity.this.findCachedView(R.id.error_message_view);
                Intrinsics.checkExpressionValueIsNotNull(errorMessageView, "error_message_view");
                errorMessageView.setVisibility(View.INVISIBLE);
                WebView webView = (WebView) AdWebActivity.this.findCachedView(R.id.web_view);
                Intrinsics.checkExpressionValueIsNotNull(webView, "web_view");
                // The spinner appears only while the web view is hidden, so navigating inside an
                // already visible page shows no progress bar.
                if (webView.getVisibility() != View.VISIBLE) {
                    ProgressBar progressBar = (ProgressBar) AdWebActivity.this.findCachedView(R.id.progressBar);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
                    progressBar.setVisibility(View.VISIBLE);
                }

                AdWebActivity.setLoading(AdWebActivity.this, true);
            }

            // Hides both the page and the spinner. The reload button and message appear only when
            // the failing URL is not a content URL, so a failing content link leaves the screen
            // showing neither.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ProgressBar progressBar = (ProgressBar) AdWebActivity.this.findCachedView(R.id.progressBar);
                Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
                progressBar.setVisibility(View.INVISIBLE);
                WebView webView = (WebView) AdWebActivity.this.findCachedView(R.id.web_view);
                Intrinsics.checkExpressionValueIsNotNull(webView, "web_view");
                webView.setVisibility(View.INVISIBLE);
                Button reloadButton;
                TextView errorMessageView;
                // A null failingUrl is tested as the empty string, which cannot hold the marker,
                // so the error views are shown.
                if (!AdWebActivity.this.isContentUrl(failingUrl != null ? failingUrl : "")) {
                    reloadButton = (Button) AdWebActivity.this.findCachedView(R.id.reload_button);
                    Intrinsics.checkExpressionValueIsNotNull(reloadButton, "reload_button");
                    reloadButton.setVisibility(View.VISIBLE);
                    errorMessageView = (TextView) AdWebActivity.this.findCachedView(R.id.error_message_view);
                    Intrinsics.checkExpressionValueIsNotNull(errorMessageView, "error_message_view");
                    errorMessageView.setVisibility(View.VISIBLE);
                }

                // Recorded so that the following onPageFinished keeps the page hidden.
                AdWebActivity.setErrorReceived(AdWebActivity.this, true);
            }
        };
    }

    // Looks a view up once by id and keeps it for later calls.
    public View findCachedView(int id) {
        View view;
        // The map is only created on first use, so a lookup before setContentView still works but
        // finds nothing.
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        view = (View) this.viewCache.get(id);
        // A null result from findViewById is also stored, but because get then returns null, the
        // next call looks it up again.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public abstract void showFallback();

    /**
     * Back moves through the web view's history first, and only leaves the activity when there is
     * nothing to go back to.
     */
    public void onBackPressed() {
        if (((WebView) this.findCachedView(R.id.web_view)).canGoBack()) ((WebView) this.findCachedView(R.id.web_view)).goBack();
        else {
            super.onBackPressed();
        }

    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * setContentView has to come first because every later step finds its views in activity_web.
     * Cookies are set after the web view, and the first load comes last, once the client and
     * cookie rules are in place.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        this.configureWebView();
        this.configureCookies();
        ((Button) findCachedView(R.id.reload_button)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                ((WebView) findCachedView(R.id.web_view)).reload();
            }
        }));
        this.loadAdvertContent();
    }

    protected void onPause() {
        super.onPause();
        // Cookies are written out whenever the activity leaves the foreground: flush on API 21 and
        // later, or sync on the manager created in configureCookies.
        if (android.os.Build.VERSION.SDK_INT >= 21) CookieManager.getInstance().flush();
        else CookieSyncManager.getInstance().sync();
    }

    /**
     * This runs after onCreate, which has already started a fresh advert load. The restored state
     * replaces the web view's back and forward list saved in onSaveInstanceState.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((WebView)this.findCachedView(R.id.web_view)).restoreState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((WebView)this.findCachedView(R.id.web_view)).saveState(outState);
    }

    public AdWebActivity() {
        // Only the factory is stored here; AdvertPrefs is built when it is first needed.
        this.preferencesProvider = LazyKt.lazy((Function0)(new PreferencesFactory()));
    }

    static {
        KProperty[] delegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AdWebActivity.class), "preferences", "getPreferences()Lcom/selrelio/rediradvertminsdk/prefs/AdvertPrefs;"))};
        preferenceDelegates = delegates;
    }

    /**
     * These static accessors give the anonymous client and other callers access to the private
     * members and flags.
     */
    public static final void loadAdvert(AdWebActivity activity) {
        activity.loadAdvertContent();
    }

    public static final void setLoading(AdWebActivity activity, boolean value) {
        activity.loading = value;
    }

    public static final boolean checkContentUrl(AdWebActivity activity, String url) {
        return activity.isContentUrl(url);
    }

    public static final void setErrorReceived(AdWebActivity activity, boolean value) {
        activity.errorReceived = value;
    }

    public static final boolean isLoading(AdWebActivity activity) {
        return activity.loading;
    }

    public static final boolean hasError(AdWebActivity activity) {
        return activity.errorReceived;
    }

    /**
     * Returns the lazily created AdvertPrefs, so handleUrl and onPageFinished always write to the
     * same instance.
     */
    public static final AdvertPrefs getPreferences(AdWebActivity activity) {
        return activity.resolvePreferences();
    }
    /**
     * invoke is what Lazy calls, and it delegates to create, which ties AdvertPrefs to the
     * enclosing activity.
     */
    final class PreferencesFactory extends Lambda implements Function0 {
        public final AdvertPrefs create() {
            return new AdvertPrefs((Context)AdWebActivity.this);
        }

        public Object invoke() {
            return this.create();
        }

        PreferencesFactory() {
            // The argument 0 is the arity of this Lambda, since invoke takes no parameters.
            super(0);
        }
    }
}
