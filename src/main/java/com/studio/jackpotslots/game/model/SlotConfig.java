/*
 * Singleton of fixed game settings: a 4 by 3 reel grid, animation speeds and bounce values, and
 * eight symbols ordered from the 250 multiplier down to 0.5. The two factory methods build fresh
 * per-reel lists sized by reelCount, so callers can change them without affecting each other.
 */
package com.studio.jackpotslots.game.model;

import android.widget.FrameLayout;

import com.studio.jackpotslots.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SlotConfig {
   private static final int reelCount = 4;
   private static final int rowCount = 3;
   private static final float spinSpeed = 100.0f;
   private static final float stopSpeed = 20.0f;
   private static final float bounceFactor = 1.5f;
   private static final float slowdownRatio = 0.70f;
   private static final float bounceDistance = 8.0f;
   /**
    * Matches the number of entries in symbols; change both together.
    */
   private static final int symbolCount = 8;
   public static final SlotConfig instance;
   private static final List<SlotCell> symbols;

   static {
      // The static block runs once when the class loads, creating the sole instance; the
      // constructor is private.
      SlotConfig config = new SlotConfig();
      instance = config;
      symbols = CollectionsKt.listOf(new SlotCell[]{new SlotCell(R.drawable.slot_4, 250.0D),
              new SlotCell(R.drawable.slot_5, 100.0D),
              new SlotCell(R.drawable.slot_3, 50.0D),
              new SlotCell(R.drawable.slot_1, 20.0D),
              new SlotCell(R.drawable.slot_0, 10.0D),
              new SlotCell(R.drawable.slot_6, 2.0D),
              new SlotCell(R.drawable.slot_7, 1.0D),
              new SlotCell(R.drawable.slot_2, 0.5D)});
   }

   public final int getReelCount() {
      return reelCount;
   }

   public final int getRowCount() {
      return rowCount;
   }

   public final float getSpinSpeed() {
      return spinSpeed;
   }

   public final float getStopSpeed() {
      return stopSpeed;
   }

   public final float getBounceFactor() {
      return bounceFactor;
   }

   public final float getSlowdownRatio() {
      return slowdownRatio;
   }

   public final float getBounceDistance() {
      return bounceDistance;
   }

   public final int getSymbolCount() {
      return symbolCount;
   }

   public final List<SlotCell> getSymbols() {
      return symbols;
   }

   /**
    * Returns a new list with one 0f entry per reel, for example four zeros for reelCount 4.
    */
   public final ArrayList<Float> createReelSpeeds() {
      final ArrayList list = new ArrayList();

      for (int i = 0; i < reelCount; ++i) {
         Float value = 0f;
         list.add(value);
      }

      return list;
   }

   /**
    * Returns one new, empty FrameLayout list per reel.
    */
   public final ArrayList<ArrayList<FrameLayout>> createReelColumns() {
      final ArrayList ret = new ArrayList();

      for (int i = 0; i < reelCount; ++i) {
         ret.add(new ArrayList());
      }

      return ret;
   }

   private SlotConfig() {
   }
}
