package com.selrelio.rediradvertminsdk;

import android.content.Context;

import app.util.internal.g;
import b.f.d;
import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

public final class CampaignUrlLoader {
    private final Context appContext;
    private final AdvertPrefs store;

    public CampaignUrlLoader(Context context) {
        g.b(context, "context");
        appContext = context;
        store = new AdvertPrefs(appContext);
    }

    private final String fetchCampaignUrl() {
        try {
            return appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 128).metaData.getString("ads.campaign.url", "");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void dispatch(String url) {
        g.b(url, "url");
        if (d.a((CharSequence) url)) {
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
