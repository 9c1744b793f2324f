/*
 * Broadcast receiver that takes the referrer string extra, logs it, parses it as a Uri and hands
 * it to a fresh DeepLinkHandler. A null context, intent or extra makes it return without doing
 * anything.
 */
package com.selrelio.rediradvertminsdk.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppLinkReceiver extends BroadcastReceiver {
    private static final String TAG = AppLinkReceiver.class.getSimpleName();

    public static final Companion Companion;

    static {
        Companion = new Companion(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra;
        if (context != null && intent != null && (stringExtra = intent.getStringExtra("referrer")) != null) {
            Log.d(TAG, stringExtra);
            // Whether the parsed link is acted on depends on DeepLinkHandler's scheme and host
            // test.
            new DeepLinkHandler(context).handle(Uri.parse(stringExtra));
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
