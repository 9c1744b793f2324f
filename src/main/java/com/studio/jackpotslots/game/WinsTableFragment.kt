/*
 * Shows a vertical list of slot symbols through a RecyclerView. onCreateView inflates the layout
 * and hooks up a WinsAdapter fed from the shared SlotConfig instance. onDestroyView empties the
 * view cache after the base teardown.
 */
package com.studio.jackpotslots.game

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.studio.jackpotslots.R
import com.studio.jackpotslots.R.id as ViewIds
import com.studio.jackpotslots.game.adapters.WinsAdapter
import com.studio.jackpotslots.game.model.SlotConfig
import java.util.HashMap

class WinsTableFragment : Fragment() {

    companion object {
        val TAG = "e"

        fun newInstance() = WinsTableFragment()
    }

    // Cached views; emptied when the view is destroyed.
    private var viewCache: HashMap<*, *>? = null
    /**
     * The safe call makes this do nothing while the cache is still null.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflating with attachToRoot false is needed because the fragment manager adds the
        // returned view to the container itself.
        val view = inflater.inflate(R.layout.fragment_table, container, false)

        with(view) {
            val winsRecyclerView = findViewById(ViewIds.wins_table_recycler_view) as RecyclerView

            with(winsRecyclerView) {
                layoutManager = LinearLayoutManager(activity)
                // The cast needs the fragment to be attached to an activity when the view is
                // built.
                adapter = WinsAdapter(activity as Context, SlotConfig.instance.symbols)
            }

        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
