/*
 * Three named states, Idle, Spin and Stop, with no fields or behaviour.
 */
package com.studio.jackpotslots.game.model;

public enum GameState {
   Idle,
   Spin,
   Stop;
}
