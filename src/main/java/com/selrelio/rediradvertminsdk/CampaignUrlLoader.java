/*
 * Records the advert URL to use as the AdvertPrefs default: a non-blank URL passed to dispatch is
 * stored directly, while a blank one is replaced by the ads.campaign.url entry from the app's
 * manifest meta-data.
 */
package com.selrelio.rediradvertminsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CampaignUrlLoader {
    private final Context appContext;
    private final AdvertPrefs store;

    public CampaignUrlLoader(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        appContext = context;
        store = new AdvertPrefs(appContext);
    }

    private final String fetchCampaignUrl() {
        try {
            Bundle metaData = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data bundle, or without that key, yields the empty string, which
            // dispatch then stores.
            return metaData == null ? "" : metaData.getString("ads.campaign.url", "");
        } catch (Throwable thrown) {
            // Checked exceptions such as PackageManager.NameNotFoundException pass through
            // unchanged; the throw keyword satisfies the compiler since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    public final void dispatch(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        if (StringsKt.isBlank((CharSequence) url)) {
            url = fetchCampaignUrl();
        }
        store.setDefaultAdvertUrl(url);
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
