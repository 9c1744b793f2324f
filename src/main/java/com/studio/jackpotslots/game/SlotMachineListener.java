/*
 * Receives the new money or bet total from SlotMachine after each change it makes.
 */
package com.studio.jackpotslots.game;

public interface SlotMachineListener {
  void onMoneyChanged(int money);

  void onBetChanged(int bet);
}
