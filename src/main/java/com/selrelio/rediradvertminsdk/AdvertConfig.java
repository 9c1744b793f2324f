package com.selrelio.rediradvertminsdk;

import android.content.Context;

import b.c.a.a_2;
import app.util.internal.g;
import app.util.internal.h;
import b.f.d;
import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

public final class AdvertConfig {
    private final Context appContext;
    private final AdvertPrefs store;

    public AdvertConfig(Context context) {
        g.b(context, "context");
        appContext = context;
        store = new AdvertPrefs(appContext);

        uniqParam = "";
        appIdParam = "";
    }

    public static final String getUniqParam(AdvertConfig advertConfig) {
        return advertConfig.uniqParam;
    }

    private final void appendIf(StringBuilder sb, String str, a_2<Boolean> condition) {
        if (condition.a().booleanValue()) {
            sb.append(str);
        }
    }

    public static final String getAppIdParam(AdvertConfig advertConfig) {
        return advertConfig.appIdParam;
    }

    private String uniqParam;


    private String appIdParam;

    public final AdvertConfig build() {
        buildUniqParam();
        buildAppIdParam();
        return this;
    }

    public final void buildUniqParam() {
        uniqParam = "uniq=" + (store.isUnique() ? "Unique" : "Non-Unique");
    }

    public final void buildAppIdParam() {
        String str;
        try {
            Context applicationContext = appContext.getApplicationContext();
            g.a(applicationContext, "context.applicationContext");
            str = applicationContext.getPackageName();
        } catch (Exception e) {
            str = appContext.getPackageName();
        }
        appIdParam = "app_id=" + str;
    }

    public final String buildUrl() {
        StringBuilder sb = new StringBuilder(store.getAdvertUrl());
        appendIf(sb, "?", new QuestionMarkCheck(sb));
        appendIf(sb, "&", new AmpersandCheck(sb));
        final class UniqParamCheck extends h implements a_2 {
            UniqParamCheck() {
                super(0);
            }

            @Override
            public Object a() {
                return b();
            }

            public final boolean b() {
                return !d.a((CharSequence) getUniqParam(AdvertConfig.this));
            }
        }
        appendIf(sb, uniqParam, new UniqParamCheck());
        final class AppIdParamCheck extends h implements a_2 {
            AppIdParamCheck() {
                super(0);
            }

            @Override
            public Object a() {
                return b();
            }

            public final boolean b() {
                return !d.a((CharSequence) getAppIdParam(AdvertConfig.this));
            }
        }
        appendIf(sb, "&" + appIdParam, new AppIdParamCheck());
        String sb2 = sb.toString();
        g.a(sb2, "urlBuilder.toString()");
        return sb2;
    }

    public final boolean isUsable() {
        String advertUrl = store.getAdvertUrl();
        return (d.a((CharSequence) advertUrl) ^ true) && !d.a(advertUrl, "content", false, 2, (Object) null);
    }
}
