/*
 * Runs the slot-machine screen: it builds a grid of symbol cells for each reel, moves them on a 30
 * ms handler loop, and passes wins to the SlotMachine presenter, which sends money and bet changes
 * back through the listener callbacks. A click calls startSpin, which sets the Spin state and
 * speeds the reels up from staggered starting speeds. Another click, or a 2-second delay in
 * auto-play, calls finishSpin and sets the Stop state. The reels then slow and stop one at a time
 * from index 0, and once the last one stops the middle row is checked for matches. The tick code
 * shares cells, sectionSpeeds, cellSize, state and stoppedSections, all of which layoutCells must
 * set up before the loop starts.
 */
package com.studio.jackpotslots.game

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.studio.jackpotslots.R
import com.studio.jackpotslots.R.id as ViewIds
import com.studio.jackpotslots.game.animation.CellAnimator
import com.studio.jackpotslots.game.model.GameState
import com.studio.jackpotslots.game.model.SlotCell
import com.studio.jackpotslots.game.model.SlotConfig

class GameFragment : Fragment(), SlotMachineListener {

    private var rootView: View? = null

    private val presenter = SlotMachine(this)
    private var cellSize = 0
    /**
     * One mutable list of cell views per reel, ordered from top to bottom: index 0 is the topmost
     * cell, and moveCellToTop keeps that order as cells wrap.
     */
    private val cells = SlotConfig.instance.createReelColumns()
    private var sectionSpeeds = SlotConfig.instance.createReelSpeeds()
    private var state = GameState.Idle

    /**
     * Counts the reels that have come to rest, and is also the index of the only reel allowed to
     * slow down and stop next, so reels stop strictly from left to right.
     */
    private var stoppedSections = 0

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    val handler = Handler()

    override fun onMoneyChanged(newValue: Int) {
        // "$$newValue" gives a dollar sign followed by the number, for example 150 becomes "$150".
        rootView?.findViewById<TextView>(ViewIds.money_view)?.text = "$$newValue"
    }

    override fun onBetChanged(newValue: Int) {
        rootView?.findViewById<TextView>(ViewIds.bet_view)?.text = "$$newValue"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_game, container, false)

        // The reel area stays hidden until layoutCells has measured it and filled it with cells.
        rootView?.findViewById<FrameLayout>(ViewIds.cells_background_layout)?.visibility = View.INVISIBLE

        // Called after rootView is assigned, so money and bet callbacks made during it can reach
        // the text views instead of hitting a null root.
        presenter.publishState()
        rootView?.findViewById<ImageView>(ViewIds.gameButton)?.apply {
            setOnClickListener { handleButtonClick() }
        }
        rootView?.findViewById<ImageView>(ViewIds.increase_bet_button)?.apply {
            setOnClickListener { presenter.increaseBet() }
        }
        rootView?.findViewById<ImageView>(ViewIds.decrease_bet_button)?.apply {
            setOnClickListener { presenter.decreaseBet() }
        }

        return rootView
    }

    override fun onDestroy() {
        // Removes every pending post, including an auto-play finishSpin that showStopButton
        // scheduled.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        handler.removeCallbacks(spinRunnable)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView?.post(this::layoutCells)
    }

    private var spinRunnable: Runnable = object : Runnable {
        override fun run() {
            when (state) {
                GameState.Spin -> updateSpinning()
                GameState.Stop -> stopAllSections()
                else -> Unit
            }
            // The loop reschedules itself on every tick, even when idle. onDestroyView removes it
            // and layoutCells starts it again with the next view.
            handler.postDelayed(this, 30)
        }
    }

    private fun findMatchingCells(stoppedCells: List<View>): ArrayList<View> {
        val matches = ArrayList<View>()
        for (i in 0..(stoppedCells.size - 2)) {
            // Symbols are compared by reference with ===, which works because every cell's tag is
            // an object taken from SlotConfig.instance.symbols. Each adjacent equal pair calls
            // applyWin once. For example, middle-row tags A, A, A give two applyWin calls and
            // three highlighted cells.
            if (stoppedCells[i].getTag(R.id.tag_slot_number) === stoppedCells[i + 1].getTag(R.id.tag_slot_number)) {
                val symbol = stoppedCells[i].getTag(R.id.tag_slot_number) as SlotCell
                presenter.applyWin(symbol)

                if (!matches.contains(stoppedCells[i])) {
                    matches.add(stoppedCells[i])
                }
                if (!matches.contains(stoppedCells[i + 1])) {
                    matches.add(stoppedCells[i + 1])
                }
            }
        }
        return matches
    }

    private fun moveCellToTop(position: Int, firstToAnimate: Int, onComplete: () -> Unit = {}) {
        // Nothing wrapped on this tick, so onComplete, and with it stopSection, is skipped. A reel
        // can therefore only stop on a tick where one of its cells wraps.
        if (firstToAnimate == -1) return

        val firstToAnimateCell = cells[position][firstToAnimate]
        val mostTopNotAnimatedCell = cells[position][0]
        // The wrapped cell is placed one cell height above the current top cell.
        firstToAnimateCell.y = mostTopNotAnimatedCell.y - cellSize
        // When firstToAnimate is the last index, this add and the removeAt below rotate the list
        // by one, so it stays in top-to-bottom order.
        cells[position].add(0, cells[position][firstToAnimate])
        cells[position].removeAt(cells[position].size - 1)

        onComplete()
    }

    private fun showStopButton(show: Boolean) {
        if (isAutoPlayChecked()) {
            // In auto-play the spin ends by itself after 2 seconds, and the button keeps its
            // current image.
            handler.postDelayed(this::finishSpin, 2000)
        } else {
            rootView?.findViewById<ImageView>(ViewIds.gameButton)
                ?.setBackgroundResource(R.drawable.btn_stop)
        }
        rootView?.findViewById<ImageView>(ViewIds.gameButton)
            ?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun showSpinButton(show: Boolean) {
        rootView?.findViewById<ImageView>(ViewIds.gameButton)
            ?.setBackgroundResource(R.drawable.btn_spin)
        rootView?.findViewById<ImageView>(ViewIds.gameButton)
            ?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Throws if the view has already been destroyed, because of the !! on view.
     */
    private fun isAutoPlayChecked() = view!!.findViewById<CheckBox>(ViewIds.autoPlayButton).isChecked

    private fun accelerateSection(position: Int): Boolean {
        // Speed grows by bounceFactor each tick until it is capped at exactly spinSpeed. For
        // example, with a factor of 2 and a cap of 20, a start of 3 goes 3, 6, 12, 20. The method
        // returns true on the tick it reaches the cap, so updateSpinning sees all reels finished
        // only on the following tick.
        if (sectionSpeeds[position] != SlotConfig.instance.spinSpeed) {
            sectionSpeeds[position] =
                Math.min(sectionSpeeds[position] * SlotConfig.instance.bounceFactor, SlotConfig.instance.spinSpeed)
            return true
        }

        return false
    }

    private fun advanceSection(position: Int): Int {
        var firstToAnimate = -1

        // Assumes every reel holds symbols.size cells, which is how layoutCells builds them.
        for (i in 0..SlotConfig.instance.symbols.size - 1) {
            cells[position][i].y += sectionSpeeds[position]
            // Returns the last index whose cell has moved past three cell heights, or -1 if none
            // has.
            if (cells[position][i].y >= cellSize * 3) {
                firstToAnimate = i
            }
        }

        return firstToAnimate
    }

    private fun decelerateSection(i: Int) {
        // Only the reel next in line slows down. Its speed is multiplied by slowdownRatio each
        // tick and never drops below stopSpeed.
        if (stoppedSections == i) {
            if (sectionSpeeds[i] >= SlotConfig.instance.stopSpeed) {
                sectionSpeeds[i] = Math.max(sectionSpeeds[i] * SlotConfig.instance.slowdownRatio, SlotConfig.instance.stopSpeed)
            }
        }
    }

    private fun updateSpinning() {
        var finished = true
        for (position in 0..(cells.size - 1)) {
            moveCellToTop(position, advanceSection(position))
            if (accelerateSection(position)) {
                finished = false
            }
        }

        // The stop button reappears only once every reel has reached full speed, and never in
        // auto-play.
        if (finished && !isAutoPlayChecked())
            rootView?.findViewById<ImageView>(ViewIds.gameButton)?.visibility = View.VISIBLE
    }

    private fun stopAllSections() {
        for (i in 0..cells.size - 1) {
            // The reel is moved first so that stopSection runs on its wrap; the deceleration for
            // this tick is applied afterwards.
            moveCellToTop(i, advanceSection(i)) { stopSection(i) }
            decelerateSection(i)
        }
    }

    private fun checkAllStopped() {
        // Reached only once, when the last reel stops, so matches are highlighted a single time
        // per spin.
        if (stoppedSections == cells.size) {            //all stopped
            state = GameState.Stop
            highlightMatches()
        }
    }

    private fun stopSection(i: Int) {
        if (stoppedSections == i) {
            // Once speed reaches the stopSpeed floor the reel halts, and the counter moves on to
            // let the next reel start slowing.
            if (sectionSpeeds[i] <= SlotConfig.instance.stopSpeed) {
                sectionSpeeds[i] = 0F
                stoppedSections++
                // Snap every cell of the section onto the cell grid
                for (j in 0..SlotConfig.instance.symbols.size - 1) {
                    // Rounds each y down to a multiple of cellSize. For example, with a cell size
                    // of 100, a y of 257.3 becomes 200.
                    cells[i][j].y = cellSize * Math.floor(cells[i][j].y.toDouble() / cellSize).toFloat()
                }

                CellAnimator().animate(
                    (SlotConfig.instance.bounceDistance * resources.displayMetrics.density).toInt(),
                    cells[i]
                ) {}
                checkAllStopped()
            }
        }
    }

    private fun highlightMatches() {
        val stoppedCells = collectStoppedCells()
        val matches = findMatchingCells(stoppedCells)
        if (matches.isEmpty()) {
            showSpinButton(true)
        } else {
            var animator = CellAnimator()

            animator.animate(matches) {
                showSpinButton(true)
            }
        }
    }

    // Cells of each section that rest in the middle row
    private fun collectStoppedCells(): ArrayList<FrameLayout> {
        val stoppedCells = ArrayList<FrameLayout>()
        for (i in 0..cells.size - 1) {
            val cellList = ArrayList<Int>()
            for (j in 0..SlotConfig.instance.symbols.size - 1) {
                // The strict range 0.5 to 1.5 cell heights selects cells snapped to y equal to
                // cellSize, which is the second row. With a cell size of 100, y = 100 qualifies
                // while 0 and 200 do not.
                if (cells[i][j].y > cellSize * 0.5F && cells[i][j].y < cellSize * 1.5F) {
                    cellList.add(j)
                }
            }
            for (j in cellList) {
                stoppedCells.add(cells[i][j])
            }
        }
        return stoppedCells
    }

    private fun handleButtonClick() {
        when (state) {
            // The Stop state covers both reels that are still slowing and reels at rest, so a
            // click in either case starts a new spin.
            GameState.Stop -> startSpin()
            GameState.Spin -> finishSpin()
            GameState.Idle -> startSpin()
        }
    }

    private fun startSpin() {
        // When the bet can't be afforded, the state and speeds are left unchanged and only a toast
        // is shown.
        if (presenter.canAffordBet()) {
            showStopButton(false)
            state = GameState.Spin
            presenter.spin()
            resetSpeeds()
        } else {
            Toast.makeText(activity, getString(R.string.error_not_enough_cash), Toast.LENGTH_SHORT).show()
        }
    }

    private fun resetSpeeds() {
        for (i in 0..sectionSpeeds.size - 1) {
            // Starting speeds fall from left to right. For example, three reels start at 3, 2 and
            // 1, so the left reel reaches spinSpeed first.
            sectionSpeeds[i] = (sectionSpeeds.size - i) * 1F
        }
    }

    private fun finishSpin() {
        val autoPlay = rootView!!.findViewById<CheckBox>(ViewIds.autoPlayButton)
        autoPlay.isEnabled = true
        showSpinButton(false)
        // Resetting the counter to 0 makes reel 0 the first one to decelerate and stop.
        stoppedSections = 0
        state = GameState.Stop
    }

    private fun layoutCells() {
        // Doubled to cover the padding on both sides. The method runs through post in
        // onViewCreated, so the background layout already has its measured width.
        val padding = resources.getDimensionPixelSize(R.dimen.slots_padding) * 2
        val innerPadding = resources.getDimensionPixelSize(R.dimen.cell_margin)
        var width = (rootView?.findViewById<FrameLayout>(ViewIds.cells_background_layout)?.width ?: 0) - padding
        // Integer division already rounds down. For example, a width of 1000 with 40 of padding
        // leaves 960, which gives cells of 320 for three reels and a height of 960 for three rows.
        cellSize = Math.floor((width / SlotConfig.instance.reelCount).toDouble()).toInt()
        var height = Math.ceil((cellSize * SlotConfig.instance.rowCount).toDouble()).toInt()
        rootView?.findViewById<FrameLayout>(ViewIds.cells_background_layout)?.layoutParams?.height = height + padding
        rootView?.findViewById<FrameLayout>(ViewIds.cells_layout)?.layoutParams?.width = width
        rootView?.findViewById<FrameLayout>(ViewIds.cells_layout)?.layoutParams?.height = height
        rootView?.findViewById<FrameLayout>(ViewIds.cells_layout)?.x = (padding / 2).toFloat()
        rootView?.findViewById<FrameLayout>(ViewIds.cells_layout)?.y = (padding / 2).toFloat()
        val presentedSymbols = (0..SlotConfig.instance.symbols.size - 1).toMutableList()
        for (i in 0..cells.size - 1) {
            // Each reel gets its own shuffled order of symbol indexes, so every reel contains each
            // symbol exactly once.
            presentedSymbols.shuffle()
            cells[i].clear()
            for (j in 0..SlotConfig.instance.symbols.size - 1) {
                val cellLayout = FrameLayout(activity)
                rootView?.findViewById<FrameLayout>(ViewIds.cells_layout)?.addView(cellLayout)
                cellLayout.layoutParams.height = cellSize
                cellLayout.layoutParams.width = cellSize
                cellLayout.x = (i * cellSize).toFloat()
                // Cells beyond rowCount start below the visible rows and move into view as the
                // reel turns.
                cellLayout.y = (j * cellSize).toFloat()
                cellLayout.setTag(R.id.tag_slot_number, SlotConfig.instance.symbols[presentedSymbols[j]])

                val imageView = ImageView(activity)
                cellLayout.addView(imageView)
                // The asset file is chosen by symbol index, which matches the symbol stored in the
                // tag on the line above.
                Glide.with(this@GameFragment).load(Uri.parse("file:///android_asset/slot_" + presentedSymbols[j] + ".png")).into(imageView)
                imageView.layoutParams.height = cellSize
                imageView.layoutParams.width = cellSize
                imageView.setPadding(innerPadding, innerPadding, innerPadding, innerPadding)
                imageView.x = 0F
                imageView.y = 0F

                cells[i].add(cellLayout)
            }
        }

        rootView?.findViewById<FrameLayout>(ViewIds.cells_background_layout)?.visibility = View.VISIBLE
        // Calling run directly does the first tick at once, and that tick then posts the next one
        // every 30 ms.
        spinRunnable.run()
    }

    companion object {
        /**
         * The tag is a fixed string, and getFragmentTag returns it so callers can find this
         * fragment by tag.
         */
        private val tag = "a"

        fun getFragmentTag() = tag

        fun create(): GameFragment {
            return GameFragment()
        }
    }

}
