package com.studio.jackpotslots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.studio.jackpotslots.game.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as a device does: the manifest's launcher, then the activity that it starts. */
public final class AppLauncher {
    private AppLauncher() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the manifest's ads.campaign.url meta-data, as a build with a campaign would ship it. */
    public static void setCampaignUrl(String url) {
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .applicationInfo.metaData.putString("ads.campaign.url", url);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(50);
        return controller;
    }

    /** Follows the activity that the given one started into the game screen, and lets it lay out. */
    public static ActivityController<GameActivity> followToGame(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next).setup();
        idle(200);
        return game;
    }

    public static ActivityController<GameActivity> startGame() throws Exception {
        return followToGame(launch().get());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
