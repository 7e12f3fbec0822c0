/*
 * Each string of list gets its own TextView, built in code rather than from a layout file. Its
 * click listener is set at bind time with that row's string.
 */
package com.garrilin.adapter.stories

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of emoji reactions; a tap hands the emoji to onClick. */
class EmojisAdapter(
    private val list: List<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<EmojisAdapter.ViewHolder>() {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply { textSize = 24f })

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = list[position]
        holder.textView.setOnClickListener { onClick(list[position]) }
    }
}
