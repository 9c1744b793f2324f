/*
 * Assembles an advert URL from the URL held in AdvertPrefs, a uniq flag and the app's package
 * name, and reports whether that stored URL can be used. Callers run build() (or both build*
 * methods) before buildUrl(); until then both parameter strings are empty and the blank checks
 * leave them out. buildUrl adds each piece through appendIf, which runs small Function0 checks
 * against the growing StringBuilder.
 */
package com.selrelio.rediradvertminsdk;

import android.content.Context;

import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class AdvertConfig {
    private final Context appContext;
    private final AdvertPrefs store;

    public AdvertConfig(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        appContext = context;
        store = new AdvertPrefs(appContext);

        uniqParam = "";
        appIdParam = "";
    }

    /**
     * Static accessor that lets the local check classes in buildUrl read the private field.
     */
    public static final String getUniqParam(AdvertConfig advertConfig) {
        return advertConfig.uniqParam;
    }

    /**
     * Appends str only when condition yields true; the condition runs at call time, so it sees
     * whatever earlier appends added.
     */
    private final void appendIf(StringBuilder sb, String str, Function0<Boolean> condition) {
        if (condition.invoke().booleanValue()) {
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
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
            str = applicationContext.getPackageName();
        } catch (Exception e) {
            // Falls back to the given context's own package name if getting the application
            // context or its null check throws.
            str = appContext.getPackageName();
        }
        appIdParam = "app_id=" + str;
    }

    public final String buildUrl() {
        StringBuilder sb = new StringBuilder(store.getAdvertUrl());
        appendIf(sb, "?", new QuestionMarkCheck(sb));
        appendIf(sb, "&", new AmpersandCheck(sb));
        final class UniqParamCheck extends Lambda implements Function0 {
            UniqParamCheck() {
                super(0);
            }

            @Override
            public Object invoke() {
                return hasUniqParam();
            }

            public final boolean hasUniqParam() {
                return !StringsKt.isBlank((CharSequence) getUniqParam(AdvertConfig.this));
            }
        }
        appendIf(sb, uniqParam, new UniqParamCheck());
        final class AppIdParamCheck extends Lambda implements Function0 {
            AppIdParamCheck() {
                super(0);
            }

            @Override
            public Object invoke() {
                return hasAppIdParam();
            }

            public final boolean hasAppIdParam() {
                return !StringsKt.isBlank((CharSequence) getAppIdParam(AdvertConfig.this));
            }
        }
        appendIf(sb, "&" + appIdParam, new AppIdParamCheck());
        String sb2 = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(sb2, "urlBuilder.toString()");
        return sb2;
    }

    public final boolean isUsable() {
        String advertUrl = store.getAdvertUrl();
        // Rejects blank URLs and ones beginning with the case-sensitive prefix content.
        return !StringsKt.isBlank(advertUrl) && !StringsKt.startsWith(advertUrl, "content", false);
    }
}
