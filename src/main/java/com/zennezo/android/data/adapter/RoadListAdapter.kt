/*
 * Supplies Cctv records to a list-style view as rows that show roadName. A tapped row passes its
 * record to the onRoadSelected callback that the caller provides. updateData swaps in a new list
 * and asks the view to redraw.
 */
package com.zennezo.android.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zennezo.android.R
import com.zennezo.android.data.model.Cctv

class RoadListAdapter(private val context: Context, private var roadList: List<Cctv>, private val onRoadSelected: (Cctv) -> Unit) : BaseAdapter() {
    override fun getCount(): Int = roadList.size
    override fun getItem(position: Int): Cctv = roadList[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_road_name, parent, false)
        val cctv = getItem(position)
        val textView = view.findViewById<TextView>(R.id.road_name_text)
        textView.text = cctv.roadName
        // The listener is set again on every bind, so a recycled row reports the record now at its
        // position, not the one it first showed.
        textView.setOnClickListener { onRoadSelected(cctv) }
        return view
    }

    fun updateData(newList: List<Cctv>) {
        roadList = newList
        notifyDataSetChanged()
    }
}
