/*
 * Checks how traffic data reaches the default SharedPreferences along two paths: an install
 * referrer broadcast, and a deferred Facebook app link read when the launcher starts. For an
 * accepted link, the host, the whole query and each parameter are stored under their own keys.
 */
package com.selrelio.rediradvertminsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.facebook.applinks.AppLinkData;
import com.studio.jackpotslots.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static final String QUERY = "sub_id1=a&sub_id3=c&aff_id=7&app_id=x";

    @Test
    public void installReferrerBroadcastStoresTheTrafficSource() {
        sendReferrer("traffic://facebook?" + QUERY);
        assertStored(QUERY);
        assertEquals("c", prefs().getString("sub_id3", null));
    }

    @Test
    public void deferredAppLinkIsStoredByTheAdvertScreen() throws Exception {
        AppLinkData.setPendingTargetUri(Uri.parse("traffic://facebook?" + QUERY));
        // The launch idles the main looper, which gives the pending link time to be read and
        // stored before the check.
        AppLauncher.launch();
        assertStored(QUERY);
    }

    @Test
    public void otherLinksStoreNothing() {
        sendReferrer("https://facebook?" + QUERY);
        // One link has another scheme and the other has another host. Neither stores the source or
        // any parameter.
        sendReferrer("traffic://google?" + QUERY);
        assertFalse(prefs().contains("APP_LINK_TRAFFIC"));
        assertFalse(prefs().contains("sub_id1"));
        assertFalse(prefs().contains("aff_id"));
    }

    private static void sendReferrer(String referrer) {
        AppLauncher.context().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Robolectric delivers the broadcast through the main looper, so the looper has to run
        // before anything is stored.
        AppLauncher.idle(10);
    }

    private static void assertStored(String params) {
        assertEquals("facebook", prefs().getString("APP_LINK_TRAFFIC", null));
        assertEquals(params, prefs().getString("APP_LINK_TRAFFIC_PARAMS", null));
        assertEquals("a", prefs().getString("sub_id1", null));
        assertEquals("7", prefs().getString("aff_id", null));
        assertEquals("x", prefs().getString("app_id", null));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppLauncher.context());
    }
}
