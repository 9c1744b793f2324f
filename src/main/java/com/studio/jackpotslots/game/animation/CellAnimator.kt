package com.studio.jackpotslots.game.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * Short cell animations: the bounce of a reel that stops and the highlight of winning cells.
 * Each calls its callback when it ends.
 */
class CellAnimator {

    /**
     * Moves the cells down by distancePx and back. The offset is added step by step, so a cell
     * that the reel wraps meanwhile keeps its new place, and in whole pixels, so the cells end
     * exactly on the grid.
     */
    fun animate(distancePx: Int, cells: List<View>, onEnd: () -> Unit) {
        var applied = 0
        start(ValueAnimator.ofInt(0, distancePx, 0), onEnd) { value ->
            val offset = value as Int
            cells.forEach { it.y += offset - applied }
            applied = offset
        }
    }

    /** Pulses the cells larger and back. */
    fun animate(cells: List<View>, onEnd: () -> Unit) {
        start(ValueAnimator.ofFloat(1f, 1.25f, 1f), onEnd) { value ->
            val scale = value as Float
            cells.forEach {
                it.scaleX = scale
                it.scaleY = scale
            }
        }
    }

    private fun start(animator: ValueAnimator, onEnd: () -> Unit, apply: (Any) -> Unit) {
        animator.duration = 300
        animator.addUpdateListener { apply(it.animatedValue) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = onEnd()
        })
        animator.start()
    }
}
