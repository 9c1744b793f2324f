/*
 * Applies bets and wins to one PlayerStats: spin deducts the current bet, applyWin credits bet
 * times the cell multiplier, and the bet can be stepped up or down. Each change is pushed to an
 * optional listener, which may be null.
 */
package com.studio.jackpotslots.game;

import com.studio.jackpotslots.game.model.PlayerStats;
import com.studio.jackpotslots.game.model.SlotCell;

public final class SlotMachine {
   private final SlotMachineListener listener;
   private final PlayerStats stats;

   public SlotMachine() {
      this((SlotMachineListener)null);
   }

   public SlotMachine(SlotMachineListener listener) {
      this.listener = listener;
      this.stats = new PlayerStats();
   }

   public final void publishState() {
      if (this.listener != null) {
         this.listener.onMoneyChanged(this.stats.getMoney());
      }

      if (this.listener != null) {
         this.listener.onBetChanged(this.stats.getBet());
      }

   }

   /**
    * The payout is truncated toward zero: bet 5 with multiplier 0.5 credits 2, and with multiplier
    * 250 it credits 1250.
    */
   public final void applyWin(SlotCell slotCell) {
      PlayerStats playerStats = this.stats;
      playerStats.setMoney(playerStats.getMoney() + (int)((double)this.stats.getBet() * slotCell.getMultiplier()));
      if (this.listener != null) {
         this.listener.onMoneyChanged(this.stats.getMoney());
      }

   }

   public final boolean canAffordBet() {
      return this.stats.getMoney() >= this.stats.getBet();
   }

   /**
    * Subtracts without checking funds; canAffordBet tells whether money covers the bet.
    */
   public final void spin() {
      PlayerStats playerStats = this.stats;
      playerStats.setMoney(playerStats.getMoney() - this.stats.getBet());
      if (this.listener != null) {
         this.listener.onMoneyChanged(this.stats.getMoney());
      }

   }

   /**
    * The listener hears only about accepted changes.
    */
   public final void increaseBet() {
      if (this.stats.increaseBet() && this.listener != null) {
         this.listener.onBetChanged(this.stats.getBet());
      }

   }

   public final void decreaseBet() {
      if (this.stats.decreaseBet() && this.listener != null) {
         this.listener.onBetChanged(this.stats.getBet());
      }

   }
}
