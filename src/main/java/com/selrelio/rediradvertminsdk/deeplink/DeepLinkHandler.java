package com.selrelio.rediradvertminsdk.deeplink;

import android.content.Context;
import android.net.Uri;

import b.a.f;
import app.util.internal.e;
import app.util.internal.g;
import b.f.d;
import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class DeepLinkHandler {
    public static final Companion Companion;
    private static String trafficScheme;
    private static String facebookHost;
    private final AdvertPrefs store;

    static {
        trafficScheme = "traffic";
        facebookHost = "facebook";
        Companion = new Companion(null);
    }

    public DeepLinkHandler(Context context) {
        g.b(context, "context");
        store = new AdvertPrefs(context);
    }

    public final void handle(Uri data) {
        g.b(data, "data");
        if (g.a((Object) data.getScheme(), (Object) trafficScheme) && g.a((Object) data.getHost(), (Object) facebookHost)) {
            try {
                store.setAppLinkTraffic(facebookHost);
                store.setAppLinkTrafficParams(buildQueryString(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Set<String> queryParameterNames = data.getQueryParameterNames();
                g.a(queryParameterNames, "data.queryParameterNames");
                ArrayList<String> arrayList = new ArrayList<>();
                for (String str : queryParameterNames) {
                    if (d.a(str, "sub_id", false, 2, (Object) null)) {
                        arrayList.add(str);
                    }
                }
                for (String str2 : arrayList) {
                    String queryParameter = data.getQueryParameter(str2);
                    if (queryParameter != null) {
                        this.store.putString(str2, queryParameter);
                    }
                }
                String queryParameter2 = data.getQueryParameter("aff_id");
                String queryParameter3 = data.getQueryParameter("app_id");
                if (queryParameter2 != null) {
                    store.setAffId(queryParameter2);
                }
                if (queryParameter3 != null) {
                    store.setAppId(queryParameter3);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public final String buildQueryString(Uri uri) {
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        g.a(queryParameterNames, "uri.queryParameterNames");
        ArrayList arrayList = new ArrayList<>(f.a(queryParameterNames, 10));
        for (String str : queryParameterNames) {
            arrayList.add(str + '=' + uri.getQueryParameter(str));
        }
        Iterator it = ((Iterable) f.a((Iterable) arrayList)).iterator();
        if (!it.hasNext()) {
            throw new UnsupportedOperationException("Empty collection can't be reduced.");
        }
        Object next = it.next();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            // a blank accumulator is replaced instead of being joined with '&'
            if (d.a((CharSequence) next)) {
                next = str2;
            } else {
                next = (String) next + '&' + str2;
            }
        }
        return (String) next;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(e marker) {
            this();
        }
    }

}
