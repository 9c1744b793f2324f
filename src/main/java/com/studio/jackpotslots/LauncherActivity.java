package com.studio.jackpotslots;

import android.content.Intent;
import android.os.Bundle;

import com.selrelio.rediradvertminsdk.CampaignUrlLoader;
import com.selrelio.rediradvertminsdk.view.AdvertWebActivity;
import com.studio.jackpotslots.game.GameActivity;

/**
 * The app's start: the advert screen, with the game as its content.
 */
public final class LauncherActivity extends AdvertWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A blank URL makes the loader store the manifest's ads.campaign.url.
        new CampaignUrlLoader(this).dispatch("");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void openContent() {
        startActivity(new Intent(this, GameActivity.class));
        finish();
    }
}
