/*
 * Holds a player's money and bet, with the bet moved in fixed steps that keep it positive and no
 * higher than the money. Defaults are bet 5, step 5, win multiplier 2 and money 100. winMultiplier
 * is read only by equals, hashCode and toString here.
 */
package com.studio.jackpotslots.game.model;

public final class PlayerStats {
   private int bet;
   private int betIncreaseValue;
   private int winMultiplier;
   private int money;

   public PlayerStats() {
      this(5, 5, 2, 100);
   }

   public PlayerStats(int bet, int betIncreaseValue, int winMultiplier, int money) {
      this.bet = bet;
      this.betIncreaseValue = betIncreaseValue;
      this.winMultiplier = winMultiplier;
      this.money = money;
   }

   /**
    * Sets money as given without adjusting the bet, so after a loss money may be below the bet.
    */
   public final void setMoney(int money) {
      this.money = money;
   }

   /**
    * Rejects a step past the money: with money 12, bet 10 and step 5, the new bet of 15 exceeds
    * 12, so nothing changes and false is returned.
    */
   public final boolean increaseBet() {
      if (this.bet + this.betIncreaseValue <= this.money) {
         this.bet += this.betIncreaseValue;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Keeps the bet above zero: at bet 5 with step 5 the result would be 0, so the call returns
    * false.
    */
   public final boolean decreaseBet() {
      if (this.bet - this.betIncreaseValue > 0) {
         this.bet -= this.betIncreaseValue;
         return true;
      } else {
         return false;
      }
   }

   public final int getBet() {
      return this.bet;
   }

   public final int getMoney() {
      return this.money;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PlayerStats) {
            PlayerStats stats = (PlayerStats) other;
            if (this.bet != stats.bet || this.betIncreaseValue != stats.betIncreaseValue || this.winMultiplier != stats.winMultiplier || this.money != stats.money) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      return ((this.bet * 31 + this.betIncreaseValue) * 31 + this.winMultiplier) * 31 + this.money;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("PlayerStats(bet=");
      builder.append(this.bet);
      builder.append(", betIncreaseValue=");
      builder.append(this.betIncreaseValue);
      builder.append(", winMultiplier=");
      builder.append(this.winMultiplier);
      builder.append(", money=");
      builder.append(this.money);
      builder.append(")");
      return builder.toString();
   }
}
