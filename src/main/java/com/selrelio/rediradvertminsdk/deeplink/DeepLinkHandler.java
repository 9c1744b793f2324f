package com.selrelio.rediradvertminsdk.deeplink;

import android.content.Context;
import android.net.Uri;

import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DeepLinkHandler {
    public static final Companion Companion;
    /**
     * Set once in the static block; handle compares incoming URIs against them.
     */
    private static String trafficScheme;
    private static String facebookHost;
    private final AdvertPrefs store;

    static {
        trafficScheme = "traffic";
        facebookHost = "facebook";
        Companion = new Companion(null);
    }

    public DeepLinkHandler(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        store = new AdvertPrefs(context);
    }

    public final void handle(Uri data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        if (Intrinsics.areEqual((Object) data.getScheme(), (Object) trafficScheme) && Intrinsics.areEqual((Object) data.getHost(), (Object) facebookHost)) {
            // The two try blocks are independent, so a failure while storing the query string
            // still lets sub ids and ids be stored.
            try {
                store.setAppLinkTraffic(facebookHost);
                store.setAppLinkTrafficParams(buildQueryString(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Set<String> queryParameterNames = data.getQueryParameterNames();
                Intrinsics.checkExpressionValueIsNotNull(queryParameterNames, "data.queryParameterNames");
                ArrayList<String> arrayList = new ArrayList<>();
                for (String str : queryParameterNames) {
                    // The prefix match is case-sensitive, so sub_id, sub_id1 and sub_id_2 are all
                    // kept; names are collected first and their values read in a second loop.
                    if (StringsKt.startsWith(str, "sub_id", false)) {
                        arrayList.add(str);
                    }
                }
                for (String subIdName : arrayList) {
                    // For a repeated name, getQueryParameter returns the first decoded value.
                    String queryParameter = data.getQueryParameter(subIdName);
                    if (queryParameter != null) {
                        this.store.putSubId(subIdName, queryParameter);
                    }
                }
                String affId = data.getQueryParameter("aff_id");
                String appId = data.getQueryParameter("app_id");
                // A missing aff_id or app_id skips the store call, so nothing is written for it.
                if (affId != null) {
                    store.setAffId(affId);
                }
                if (appId != null) {
                    store.setAppId(appId);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public final String buildQueryString(Uri uri) {
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        Intrinsics.checkExpressionValueIsNotNull(queryParameterNames, "uri.queryParameterNames");
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(queryParameterNames, 10));
        for (String str : queryParameterNames) {
            // Values come back decoded and are not re-encoded, and a repeated name contributes
            // only its first value, e.g. a=1&b=x%20y&a=3 gives a=1 and b=x y.
            arrayList.add(str + '=' + uri.getQueryParameter(str));
        }
        Iterator it = ((Iterable) CollectionsKt.toList((Iterable) arrayList)).iterator();
        // An empty query returns the empty string.
        if (!it.hasNext()) {
            return "";
        }
        Object next = it.next();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            // a blank accumulator is replaced instead of being joined with '&'
            if (StringsKt.isBlank((CharSequence) next)) {
                next = str2;
            } else {
                next = (String) next + '&' + str2;
            }
        }
        return (String) next;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
