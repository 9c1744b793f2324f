/*
 * Unit tests of the slot game's bet limits, the money and bet events that SlotMachine reports to
 * its listener, and when a bet counts as affordable.
 */
package com.studio.jackpotslots.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.studio.jackpotslots.game.model.PlayerStats;
import com.studio.jackpotslots.game.model.SlotCell;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SlotMachineTest {

    @Test
    public void betRisesUpToTheMoneyAndFallsNoLowerThanOneStep() {
        PlayerStats stats = new PlayerStats();
        // A fresh PlayerStats already sits at the lowest bet, so lowering it is refused and the
        // bet stays at 5.
        assertFalse(stats.decreaseBet());
        assertEquals(5, stats.getBet());
        PlayerStats nearTop = new PlayerStats(95, 5, 2, 100);
        assertTrue(nearTop.increaseBet());
        assertFalse(nearTop.increaseBet());
        assertEquals(100, nearTop.getBet());
    }

    @Test
    public void spinTakesTheBetAndWinPaysBetTimesMultiplierTruncated() {
        List<String> events = new ArrayList<>();
        SlotMachine machine = new SlotMachine(new SlotMachineListener() {
            public void onMoneyChanged(int money) {
                events.add("money " + money);
            }

            public void onBetChanged(int bet) {
                events.add("bet " + bet);
            }
        });
        machine.spin();
        // Money 100 minus the default bet of 5 gives 95, then the win adds 5 × 0.5 = 2.5, which is
        // truncated to 2, giving 97.
        machine.applyWin(new SlotCell(0, 0.5));
        // At the floor the decrease is refused and fires no event, so the next event is the bet
        // rising one step, from 5 to 10.
        machine.decreaseBet();
        machine.increaseBet();
        assertEquals(List.of("money 95", "money 97", "bet 10"), events);
    }

    @Test
    public void betIsAffordableWhileMoneyCoversIt() {
        SlotMachine machine = new SlotMachine();
        // Nineteen spins at 5 use 95 of the 100, and the remaining 5 still covers the bet. The
        // twentieth spin leaves 0.
        for (int i = 0; i < 19; i++) machine.spin();
        assertTrue(machine.canAffordBet());
        machine.spin();
        assertFalse(machine.canAffordBet());
    }
}
