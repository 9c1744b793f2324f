package com.selrelio.rediradvertminsdk;

import android.net.Uri;
import android.util.Log;

import app.util.internal.e;
import app.util.internal.g;
import b.f.d;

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
        g.b(link, "link");
        try {
            if (d.a(link, "http://", false, 2, (Object) null) || d.a(link, "https://", false, 2, (Object) null)) {
                Uri parse = Uri.parse(link);
                g.a(parse, "Uri.parse(link)");
                return parse.getQueryParameterNames().contains(FIX_PARAM);
            }
        } catch (Exception e) {
            String str = TAG;
            String message = e.getMessage();
            Log.e(str, message == null ? "Something went wrong" : message);
        }
        return false;
    }

    private static final String FIX_PARAM, CONTENT_PARAM;


    public final boolean hasContentParam(String link) {
        g.b(link, "link");
        try {
            if (d.a(link, "http://", false, 2, (Object) null) || d.a(link, "https://", false, 2, (Object) null)) {
                Uri parse = Uri.parse(link);
                g.a(parse, "Uri.parse(link)");
                return parse.getQueryParameterNames().contains(CONTENT_PARAM);
            }
        } catch (Exception e) {
            String str = TAG;
            String message = e.getMessage();
            Log.e(str, message == null ? "Something went wrong" : message);
        }
        return d.a(link, CONTENT_PARAM, false, 2, (Object) null);
    }

    public final String normalizeLink(String link) {
        g.b(link, "link");
        return link;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(e marker) {
            this();
        }
    }
}
