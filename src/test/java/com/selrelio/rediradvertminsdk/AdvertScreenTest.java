/*
 * Starts the real launcher with a campaign URL in its manifest, then plays the WebView's callbacks
 * by hand, because Robolectric's WebView loads no pages. Each test checks what the screen shows:
 * which of the page, spinner, reload button and error text are visible, which URL was loaded last,
 * and whether the launcher finishes into the game.
 */
package com.selrelio.rediradvertminsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrelio.rediradvertminsdk.prefs.AdvertPrefs;
import com.studio.jackpotslots.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's advert screen, with a campaign URL in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AdvertScreenTest {
    private static final String CAMPAIGN = "https://ads.example/offer";
    private static final String PARAMS = "uniq=Unique&app_id=com.studio.jackpotslots";
    private Activity launcher;
    private WebView web;
    private WebViewClient client;

    @Before
    public void launch() throws Exception {
        // This must be set before launch, because the launcher reads the meta-data in onCreate,
        // before the screen loads anything.
        AppLauncher.setCampaignUrl(CAMPAIGN);
        launcher = AppLauncher.launch().get();
        web = launcher.findViewById(R.id.web_view);
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void loadsTheCampaignAndFollowsThePageCallbacks() {
        assertEquals(CAMPAIGN + "?" + PARAMS, shadowOf(web).getLastLoadedUrl());
        assertFalse(launcher.isFinishing());

        client.onPageStarted(web, CAMPAIGN, null);
        assertVisibility(View.VISIBLE, R.id.progressBar);
        assertVisibility(View.INVISIBLE, R.id.web_view, R.id.reload_button, R.id.error_message_view);

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", CAMPAIGN);
        // An error reported during the load wins over its finish, so the screen shows the reload
        // button and the message in place of the page.
        client.onPageFinished(web, CAMPAIGN);
        assertVisibility(View.VISIBLE, R.id.reload_button, R.id.error_message_view);
        assertVisibility(View.INVISIBLE, R.id.web_view, R.id.progressBar);

        // Reload asks the WebView to load again. The page then counts as shown once a start and a
        // finish pass with no error between them.
        launcher.findViewById(R.id.reload_button).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, CAMPAIGN, null);
        client.onPageFinished(web, CAMPAIGN);
        assertVisibility(View.VISIBLE, R.id.web_view);
        assertVisibility(View.INVISIBLE, R.id.progressBar, R.id.reload_button, R.id.error_message_view);

        // A page already on screen shows no spinner while the next one loads.
        client.onPageStarted(web, CAMPAIGN, null);
        assertVisibility(View.INVISIBLE, R.id.progressBar);
    }

    @Test
    public void errorOnAContentUrlOffersNoReload() {
        // When the failing URL carries content=1, the error views stay hidden too, so neither the
        // page nor a reload button is left on screen.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", "https://ads.example/?content=1");
        assertVisibility(View.INVISIBLE, R.id.web_view, R.id.reload_button, R.id.error_message_view);
    }

    @Test
    public void backWalksTheWebHistoryFirst() {
        shadowOf(web).setCanGoBack(true);
        launcher.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(launcher.isFinishing());
        // With no history left, back finishes the launcher like a plain activity.
        shadowOf(web).setCanGoBack(false);
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void fixLinkBecomesTheAdvertUrlAndIsLoaded() {
        String fixLink = "https://ads.example/next?fix=1";
        // The screen handles the link itself. It stores the link without parameters as the advert
        // URL, and loads it with the parameters added.
        assertTrue(client.shouldOverrideUrlLoading(web, fixLink));
        assertEquals(fixLink, new AdvertPrefs(launcher).getAdvertUrl());
        assertEquals(fixLink + "&" + PARAMS, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void otherLinkLoadsInTheWebView() {
        // A link with neither fix nor content is loaded as given, with no parameters, and starts
        // no other activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void contentLinkOpensTheGameAndTheNextStartGoesStraightThere() throws Exception {
        // A content link finishes the launcher after it has started the game, which followToGame
        // checks.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ads.example/next?fix=1&content=1"));
        assertTrue(launcher.isFinishing());
        AppLauncher.followToGame(launcher);

        // A later start finishes at once into the game, since the stored advert URL is now content
        // and no longer usable.
        Activity next = AppLauncher.launch().get();
        assertTrue(next.isFinishing());
        AppLauncher.followToGame(next);
    }

    /**
     * Each failure names the view by its resource entry name.
     */
    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(launcher.getResources().getResourceEntryName(id), visibility,
                    launcher.findViewById(id).getVisibility());
        }
    }
}
