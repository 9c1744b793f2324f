/*
 * Immutable pairing of a drawable resource id with the multiplier SlotMachine.applyWin applies to
 * the bet; equality covers both fields.
 */
package com.studio.jackpotslots.game.model;

public final class SlotCell {
   private final int imageRes;
   private final double multiplier;

   public SlotCell(int imageRes, double multiplier) {
      this.imageRes = imageRes;
      this.multiplier = multiplier;
   }

   public final int getImageRes() {
      return this.imageRes;
   }

   public final double getMultiplier() {
      return this.multiplier;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof SlotCell) {
            SlotCell cell = (SlotCell) other;
            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
            // matches the bit-based hashCode below.
            if (this.imageRes != cell.imageRes || Double.compare(this.multiplier, cell.multiplier) != 0) {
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
      int result = this.imageRes * 31;
      // Folds the 64 bits of the double into an int by XOR of its two halves, as Double.hashCode
      // does.
      long bits = Double.doubleToLongBits(this.multiplier);
      return result + (int) (bits ^ bits >>> 32);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("SlotCell(imageRes=");
      builder.append(this.imageRes);
      builder.append(", multiplier=");
      builder.append(this.multiplier);
      builder.append(")");
      return builder.toString();
   }
}
