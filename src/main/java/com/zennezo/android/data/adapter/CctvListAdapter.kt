/*
 * Supplies Cctv records to a list-style view, one row per record that shows its cctvName. The list
 * can be replaced as a whole through updateData, which also tells the view to redraw. Item ids are
 * just row positions.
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

class CctvListAdapter(private val context: Context, private var cctvList: List<Cctv>) : BaseAdapter() {
    override fun getCount(): Int = cctvList.size
    override fun getItem(position: Int): Cctv = cctvList[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when one is passed in; otherwise it inflates a new row without
        // attaching it, since the parent view attaches it.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_cctv_name, parent, false)
        val cctv = getItem(position)
        view.findViewById<TextView>(R.id.cctv_name_text).text = cctv.cctvName
        return view
    }

    fun updateData(newList: List<Cctv>) {
        cctvList = newList
        notifyDataSetChanged()
    }
}
