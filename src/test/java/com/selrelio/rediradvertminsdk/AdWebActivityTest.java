/*
 * Runs the SDK's web screen through a small subclass that only records whether its fallback was
 * shown. One test stores a campaign URL, starts the screen and then calls its WebViewClient by
 * hand, reading the unique flag from AdvertPrefs after each step.
 */
package com.selrelio.rediradvertminsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;
import com.selrelio.rediradvertminsdk.view.AdWebActivity;
import com.studio.jackpotslots.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdWebActivityTest {

    /** A caller's screen: the part that the SDK leaves to its user. */
    public static class CallerScreen extends AdWebActivity {
        /**
         * Set once the screen hands over to its caller, as it does with no usable URL or on a
         * content link.
         */
        boolean fallbackShown;

        @Override
        public void showFallback() {
            fallbackShown = true;
        }
    }

    @Test
    public void uniqueFlagIsSetOnlyWhileAnAdvertPageLoads() {
        AdvertPrefs prefs = new AdvertPrefs(AppLauncher.context());
        new CampaignUrlLoader(AppLauncher.context()).dispatch("https://ads.example/offer");
        CallerScreen screen = Robolectric.buildActivity(CallerScreen.class).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("https://ads.example/offer?uniq=Unique&app_id=com.studio.jackpotslots",
                shadowOf(web).getLastLoadedUrl());

        // The flag is cleared first, so the check below shows that following a fix link sets it
        // again.
        prefs.setUnique(false);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ads.example/next?fix=1"));
        assertTrue(prefs.isUnique());
        assertEquals("https://ads.example/next?fix=1&uniq=Unique&app_id=com.studio.jackpotslots",
                shadowOf(web).getLastLoadedUrl());
        // When that page finishes the flag drops, so the next URL built carries the non-unique
        // value.
        client.onPageFinished(web, "https://ads.example/next?fix=1");
        assertFalse(prefs.isUnique());

        assertFalse(screen.fallbackShown);
        // A content link hands over to the fallback, keeps the flag off and stores the word
        // content as the advert URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ads.example/next?fix=1&content=1"));
        assertTrue(screen.fallbackShown);
        assertFalse(prefs.isUnique());
        assertEquals("content", prefs.getAdvertUrl());
    }

    @Test
    public void withoutAUsableUrlTheFallbackShows() {
        assertTrue(Robolectric.buildActivity(CallerScreen.class).setup().get().fallbackShown);
    }
}
