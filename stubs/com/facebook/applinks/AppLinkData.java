package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for Facebook's install-attribution service, which is not rebuilt here. It answers
 * "no deferred link" (null) unless a test has set a pending target through setPendingTargetUri;
 * that target is handed over once.
 */
public final class AppLinkData {
    private static Uri pendingTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void setPendingTargetUri(Uri uri) {
        pendingTargetUri = uri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        Uri target = pendingTargetUri;
        pendingTargetUri = null;
        completionHandler.onDeferredAppLinkDataFetched(target == null ? null : new AppLinkData(target));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
