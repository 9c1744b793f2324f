/*
 * Drives the game screen, started through the launcher, by clicking its views and running the main
 * looper in steps, because the reels move only as looper time passes. A spin's result is fixed by
 * tagging every cell of a reel with one symbol. The middle row is found from cell positions, so
 * these checks rely on cells resting at whole multiples of the cell size.
 */
package com.studio.jackpotslots.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.studio.jackpotslots.AppLauncher;
import com.studio.jackpotslots.R;
import com.studio.jackpotslots.game.model.SlotCell;
import com.studio.jackpotslots.game.model.SlotConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game screen as the app starts it (xxhdpi, so that a cell is taller than a tick's move). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class GameTest {
    private static final List<SlotCell> SYMBOLS = SlotConfig.instance.getSymbols();
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // Robolectric's MediaPlayer plays only media it has been told about. Here each source gets
        // a length of 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = AppLauncher.startGame();
        game = controller.get();
    }

    @Test
    public void spinThenStopPaysEachEqualPairInTheMiddleRow() {
        click(R.id.gameButton);
        // A spin takes the $5 bet from the $100 at once and hides the button until the reels can
        // be stopped.
        assertEquals("$95", text(R.id.money_view));
        assertFalse(gameButton().isShown());
        idleUntil(() -> gameButton().isShown(), 2000);
        assertEquals(R.drawable.btn_stop, shadowOf(gameButton().getBackground()).getCreatedFromResId());

        // The first two reels hold one symbol only, so at least that pair wins.
        tagReel(0, SYMBOLS.get(0));
        tagReel(1, SYMBOLS.get(0));
        click(R.id.gameButton);
        idleUntil(() -> gameButton().isShown(), 10000);
        assertEquals(R.drawable.btn_spin, shadowOf(gameButton().getBackground()).getCreatedFromResId());

        // The width also serves as the row height, so the checks below treat cells as square.
        int cellSize = cells().get(0).getWidth();
        List<SlotCell> middleRow = new ArrayList<>();
        for (int reel = 0; reel < 4; reel++) {
            for (View cell : cells()) {
                // Every cell must rest exactly on a row after the stop, with no bounce offset left
                // over.
                assertEquals(0f, cell.getY() % cellSize, 0f);
                // A y of one cell size is the second row from the top, the row that pays.
                if (cell.getX() == reel * cellSize && cell.getY() == cellSize) {
                    middleRow.add((SlotCell) cell.getTag(R.id.tag_slot_number));
                }
            }
        }
        assertEquals(4, middleRow.size());
        int expected = 95;
        for (int i = 0; i < 3; i++) {
            // Rebuilds the payout. Each neighbouring pair of equal symbols adds the bet times that
            // symbol's multiplier, cut to a whole number, so a run of four equal symbols pays
            // three pairs.
            if (middleRow.get(i) == middleRow.get(i + 1)) expected += (int) (5 * middleRow.get(i).getMultiplier());
        }
        // The tagged pair of the first symbol alone must add at least 5 × 250 = 1250.
        assertTrue(expected >= 95 + 1250);
        assertEquals("$" + expected, text(R.id.money_view));
    }

    @Test
    public void autoPlayStopsTheReelsAfterTwoSeconds() {
        ((CheckBox) game.findViewById(R.id.autoPlayButton)).setChecked(true);
        click(R.id.gameButton);
        // At 1.9 s the reels still run. With auto play on, the stop comes after two seconds
        // without a click.
        AppLauncher.idle(1900);
        assertFalse(gameButton().isShown());
        idleUntil(() -> gameButton().isShown(), 10000);
        assertEquals(R.drawable.btn_spin, shadowOf(gameButton().getBackground()).getCreatedFromResId());

        // Leaving within the two seconds drops the pending stop with the screen.
        click(R.id.gameButton);
        // Tearing the screen down must drop the delayed stop. A next scheduled time of zero means
        // nothing is left queued on the main looper.
        controller.pause().stop().destroy();
        AppLauncher.idle(1);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void anAutoPlaySpinLeftOnTheBackStackEndsOnceTheGameIsBack() {
        ((CheckBox) game.findViewById(R.id.autoPlayButton)).setChecked(true);
        click(R.id.gameButton);
        // Another fragment covers the game on the back stack while its automatic stop is due.
        game.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new Fragment()).addToBackStack(null).commit();
        AppLauncher.idle(2500);
        game.getSupportFragmentManager().popBackStack();
        AppLauncher.idle(10000);
        // Once the game is back the reels must end: two readings taken 60 ms apart are equal.
        List<Float> ys = cellYs();
        AppLauncher.idle(60);
        assertEquals(ys, cellYs());
        // The visible reels moved (a wrapped cell sits above the top) and stopped on the grid.
        assertTrue(Collections.min(ys) < 0);
        for (float y : ys) assertEquals(0f, y % cells().get(0).getWidth(), 0f);
    }

    @Test
    public void betStaysWithinItsBounds() {
        // The bet starts at $5 and moves in $5 steps, never below 5 and never above 100, so thirty
        // raises from 10 stop at 100.
        click(R.id.decrease_bet_button);
        assertEquals("$5", text(R.id.bet_view));
        click(R.id.increase_bet_button);
        assertEquals("$10", text(R.id.bet_view));
        for (int i = 0; i < 30; i++) click(R.id.increase_bet_button);
        assertEquals("$100", text(R.id.bet_view));
    }

    @Test
    public void spinWithoutEnoughMoneyIsRefused() {
        // Nineteen raises bring the bet from $5 to $100, all of the starting money.
        for (int i = 0; i < 19; i++) click(R.id.increase_bet_button);
        click(R.id.gameButton);
        idleUntil(() -> gameButton().isShown(), 2000);
        // Four different symbols give no equal neighbours, so the spin pays nothing and the money
        // ends at $0.
        for (int reel = 0; reel < 4; reel++) tagReel(reel, SYMBOLS.get(reel));
        click(R.id.gameButton);
        idleUntil(() -> gameButton().isShown(), 10000);
        assertEquals("$0", text(R.id.money_view));

        // A spin with less money than the bet only shows a toast, and the money and the button
        // stay as they were.
        click(R.id.gameButton);
        assertEquals(game.getString(R.string.error_not_enough_cash), ShadowToast.getTextOfLatestToast());
        assertEquals("$0", text(R.id.money_view));
        assertTrue(gameButton().isShown());
    }

    @Test
    public void toolbarButtonAndBackOpenAndCloseTheWinsTable() {
        ImageView menu = game.findViewById(R.id.toolbarMenuButton);
        menu.performClick();
        AppLauncher.idle(100);
        Fragment table = game.getSupportFragmentManager().findFragmentByTag(WinsTableFragment.Companion.getTAG());
        RecyclerView rows = table.getView().findViewById(R.id.wins_table_recycler_view);
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals("x250", ((TextView) rows.getChildAt(0).findViewById(R.id.win_multiplier)).getText());
        // While the table is open the menu button shows the close icon, and closing the table
        // brings back the table icon.
        assertEquals(R.drawable.close, shadowOf(menu.getDrawable()).getCreatedFromResId());

        menu.performClick();
        AppLauncher.idle(100);
        assertEquals(null, game.getSupportFragmentManager().findFragmentByTag(WinsTableFragment.Companion.getTAG()));
        assertEquals(R.drawable.table, shadowOf(menu.getDrawable()).getCreatedFromResId());

        menu.performClick();
        AppLauncher.idle(100);
        // Back closes an open table and does not finish the game.
        game.onBackPressed();
        AppLauncher.idle(100);
        assertEquals(null, game.getSupportFragmentManager().findFragmentByTag(WinsTableFragment.Companion.getTAG()));
        assertEquals(R.drawable.table, shadowOf(menu.getDrawable()).getCreatedFromResId());
        assertFalse(game.isFinishing());
    }

    @Test
    public void musicLoopsIsMutedWhilePausedAndIsReleasedWithTheScreen() {
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());
        // The music plays at volume 0.2, drops to 0 while the screen is paused and returns to 0.2
        // on resume.
        assertEquals(0.2f, player.getLeftVolume(), 0f);
        controller.pause();
        assertEquals(0f, player.getLeftVolume(), 0f);
        controller.resume();
        assertEquals(0.2f, player.getRightVolume(), 0f);
        controller.pause().stop().destroy();
        // Destroying the screen releases the player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    private ImageView gameButton() {
        return game.findViewById(R.id.gameButton);
    }

    private void click(int id) {
        game.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private List<View> cells() {
        ViewGroup layout = game.findViewById(R.id.cells_layout);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) cells.add(layout.getChildAt(i));
        return cells;
    }

    private List<Float> cellYs() {
        List<Float> ys = new ArrayList<>();
        for (View cell : cells()) ys.add(cell.getY());
        return ys;
    }

    private void tagReel(int reel, SlotCell symbol) {
        for (View cell : cells()) {
            // The test reads a cell's symbol from its tag_slot_number tag, so setting the tag on
            // every cell in a reel's column fixes what that reel stops on.
            if (cell.getX() == reel * cell.getWidth()) cell.setTag(R.id.tag_slot_number, symbol);
        }
    }

    private static void idleUntil(BooleanSupplier condition, long maxMillis) {
        // Runs the looper in 30 ms steps until the condition holds or about maxMillis have passed,
        // then fails if it still does not hold.
        for (long waited = 0; waited < maxMillis && !condition.getAsBoolean(); waited += 30) {
            AppLauncher.idle(30);
        }
        assertTrue(condition.getAsBoolean());
    }
}
