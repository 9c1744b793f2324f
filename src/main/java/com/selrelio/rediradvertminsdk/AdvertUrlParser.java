package com.selrelio.rediradvertminsdk;

import android.net.Uri;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AdvertUrlParser {
    private static final String TAG;
    public static final Companion Companion;

    static {
        TAG = "b";
        FIX_PARAM = "fix";
        CONTENT_PARAM = "content";
        Companion = new Companion(null);
    }

    public final boolean hasFixParam(String link) {
        Intrinsics.checkParameterIsNotNull(link, "link");
        try {
            if (StringsKt.startsWith(link, "http://", false) || StringsKt.startsWith(link, "https://", false)) {
                Uri parse = Uri.parse(link);
                Intrinsics.checkExpressionValueIsNotNull(parse, "Uri.parse(link)");
                return parse.getQueryParameterNames().contains(FIX_PARAM);
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(TAG, message == null ? "Something went wrong" : message);
        }
        // Non-http links and failed parses both give false.
        return false;
    }

    private static final String FIX_PARAM, CONTENT_PARAM;


    public final boolean hasContentParam(String link) {
        Intrinsics.checkParameterIsNotNull(link, "link");
        try {
            if (StringsKt.startsWith(link, "http://", false) || StringsKt.startsWith(link, "https://", false)) {
                Uri parse = Uri.parse(link);
                Intrinsics.checkExpressionValueIsNotNull(parse, "Uri.parse(link)");
                return parse.getQueryParameterNames().contains(CONTENT_PARAM);
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(TAG, message == null ? "Something went wrong" : message);
        }
        return StringsKt.startsWith(link, CONTENT_PARAM, false);
    }

    public final String normalizeLink(String link) {
        Intrinsics.checkParameterIsNotNull(link, "link");
        return link;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
