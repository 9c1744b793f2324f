/*
 * Starts the app from the manifest's launch intent with no campaign URL, and follows it into the
 * game. It then checks the game's first state: $100 of money, a $5 bet, 4 × 8 = 32 cells and a
 * full-screen window.
 */
package com.studio.jackpotslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.studio.jackpotslots.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithoutCampaignOpensTheGame() throws Exception {
        Activity launcher = AppLauncher.launch().get();
        assertTrue(launcher instanceof LauncherActivity);
        assertTrue(launcher.isFinishing());

        GameActivity game = AppLauncher.followToGame(launcher).get();
        assertEquals("$100", ((TextView) game.findViewById(R.id.money_view)).getText().toString());
        assertEquals("$5", ((TextView) game.findViewById(R.id.bet_view)).getText().toString());
        assertEquals(4 * 8, ((ViewGroup) game.findViewById(R.id.cells_layout)).getChildCount());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        game.onWindowFocusChanged(true);
        // The game sets its system UI visibility when it gains focus, so the value is read only
        // after the call above.
        assertEquals(5894, game.getWindow().getDecorView().getSystemUiVisibility());
    }
}
