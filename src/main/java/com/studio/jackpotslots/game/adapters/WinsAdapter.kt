/*
 * Fills the wins table with one row per symbol, in list order, showing the symbol's image and its
 * multiplier. Each holder looks up its two views once when it is created, and binding then only
 * sets them from the symbol at that position.
 */
package com.studio.jackpotslots.game.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.studio.jackpotslots.R
import com.studio.jackpotslots.game.model.SlotCell
import java.text.DecimalFormat

/**
 * The wins table: one row per symbol, its image and its multiplier.
 */
class WinsAdapter(private val context: Context, private val symbols: List<SlotCell>) :
    RecyclerView.Adapter<WinsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_win, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.image.setImageResource(symbols[position].imageRes)
        // The pattern "0.##" drops a zero fraction and keeps at most two decimals, so 250.0 shows
        // as x250 and 1.5 as x1.5. A new formatter is made on each bind.
        holder.multiplier.text = "x" + DecimalFormat("0.##").format(symbols[position].multiplier)
    }

    override fun getItemCount() = symbols.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.win_image)
        val multiplier: TextView = view.findViewById(R.id.win_multiplier)
    }
}
