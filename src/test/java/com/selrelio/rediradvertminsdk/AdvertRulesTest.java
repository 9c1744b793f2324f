/*
 * Checks the SDK's rules one at a time: where the campaign URL comes from, how tracking parameters
 * are added, which stored URLs are usable, how links are read for fix and content, and how a deep
 * link's query is rebuilt. The helpers store an advert URL and then build a fresh AdvertConfig, so
 * each check reads what was just stored.
 */
package com.selrelio.rediradvertminsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.selrelio.rediradvertminsdk.deeplink.DeepLinkHandler;
import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;
import com.studio.jackpotslots.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertRulesTest {
    private final AdvertPrefs prefs = new AdvertPrefs(AppLauncher.context());

    @Test
    public void campaignUrlIsTheGivenOneOrElseTheManifests() throws Exception {
        CampaignUrlLoader loader = new CampaignUrlLoader(AppLauncher.context());
        loader.dispatch("https://given.example/");
        assertEquals("https://given.example/", prefs.getDefaultAdvertUrl());

        AppLauncher.setCampaignUrl("https://manifest.example/");
        // A blank given URL, here a single space, falls back to the manifest's ads.campaign.url
        // meta-data.
        loader.dispatch(" ");
        assertEquals("https://manifest.example/", prefs.getDefaultAdvertUrl());

        // A manifest without meta-data gives an empty default.
        shadowOf(AppLauncher.context().getPackageManager()).getInternalMutablePackageInfo(
                AppLauncher.context().getPackageName()).applicationInfo.metaData = null;
        // With the meta-data bundle gone, the loader stores the empty string and does not keep the
        // earlier value.
        loader.dispatch("");
        assertEquals("", prefs.getDefaultAdvertUrl());
    }

    @Test
    public void buildUrlJoinsItsParametersWithQuestionMarkOrAmpersand() {
        String params = "uniq=Unique&app_id=com.studio.jackpotslots";
        assertEquals("https://a.example/p?" + params, urlFor("https://a.example/p"));
        // A trailing ? or & is reused and not doubled. "p?" gets the parameters straight after it,
        // and "p?x=1&" gets no second ampersand.
        assertEquals("https://a.example/p?" + params, urlFor("https://a.example/p?"));
        assertEquals("https://a.example/p?x=1&" + params, urlFor("https://a.example/p?x=1"));
        assertEquals("https://a.example/p?x=1&" + params, urlFor("https://a.example/p?x=1&"));
        // The uniq value follows the flag in AdvertPrefs: Unique while it is set, Non-Unique once
        // it is cleared.
        prefs.setUnique(false);
        assertEquals("https://a.example/p?uniq=Non-Unique&app_id=com.studio.jackpotslots",
                urlFor("https://a.example/p"));
    }

    @Test
    public void onlyANonBlankNonContentUrlIsUsable() {
        assertFalse(usable(""));
        assertFalse(usable("  "));
        // The word content is what a content link stores as the advert URL, and it counts as
        // unusable, like a blank URL.
        assertFalse(usable("content"));
        assertTrue(usable("https://a.example/"));
    }

    @Test
    public void parserReadsFixAndContentFromWebLinksOnly() {
        AdvertUrlParser parser = new AdvertUrlParser();
        assertTrue(parser.hasFixParam("https://a.example/?fix=1"));
        assertTrue(parser.hasFixParam("http://a.example/?fix"));
        // Only a query parameter named fix counts, with or without a value. The word used as a
        // value does not count, and neither does a non-web scheme.
        assertFalse(parser.hasFixParam("https://a.example/?x=fix"));
        assertFalse(parser.hasFixParam("traffic://a?fix=1"));
        assertTrue(parser.hasContentParam("https://a.example/?content=1"));
        assertFalse(parser.hasContentParam("https://a.example/?x=content"));
        // A content scheme counts by itself, while an ftp link does not count even when it has the
        // parameter.
        assertTrue(parser.hasContentParam("content://a"));
        assertFalse(parser.hasContentParam("ftp://a.example/?content=1"));
    }

    @Test
    public void queryStringJoinsEveryParameterInOrder() {
        DeepLinkHandler handler = new DeepLinkHandler(AppLauncher.context());
        // Parameters keep their order and are joined with &, with no leading ?.
        assertEquals("a=1&b=2&c=3", handler.buildQueryString(Uri.parse("traffic://facebook?a=1&b=2&c=3")));
        assertEquals("a=1", handler.buildQueryString(Uri.parse("traffic://facebook?a=1")));
    }

    private String urlFor(String advertUrl) {
        prefs.setAdvertUrl(advertUrl);
        return new AdvertConfig(AppLauncher.context()).build().buildUrl();
    }

    private boolean usable(String advertUrl) {
        prefs.setAdvertUrl(advertUrl);
        return new AdvertConfig(AppLauncher.context()).isUsable();
    }
}
