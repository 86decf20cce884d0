/*
 * Shows log entries in a RecyclerView, one item_row_riwayat row per LogModel. onBindViewHolder
 * groups consecutive entries by date: the date label is visible only on the first row of each run
 * of equal tgl values. The icon is green when jenis is "Masuk" and red otherwise. The grouping
 * relies on the list already being ordered so that equal dates sit next to each other.
 */
package com.bellavia.indramayukab.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.LogModel

import java.util.ArrayList

class LogAdapter(private val context: Context?, listRiwayat: ArrayList<LogModel>) :
    RecyclerView.Adapter<LogAdapter.Holder>() {

    private val items = listRiwayat

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

        internal var imageView: ImageView = view.findViewById(R.id.item_log_image)
        internal var txtKeterangan: TextView = view.findViewById(R.id.item_log_keterangan)
        internal var txtTgl: TextView = view.findViewById(R.id.item_log_date)
        internal var borderView: View = view.findViewById(R.id.card_border)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogAdapter.Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_riwayat, parent, false)

        return Holder(view)
    }

    override fun getItemCount(): Int = items.size


    override fun onBindViewHolder(holder: LogAdapter.Holder, position: Int) {

        val model = items[position]

        //Jika tgl diatas nya (index positiion -1) Sama Dengan Tanggal saat ini
        if (position > 0) {
            val previousModel = items[position - 1]

            // Example: tgl values A, A, B give visible, gone, visible. Visibility is set in every
            // branch because a recycled holder keeps the state left by its previous row.
            if (model.tgl.equals(previousModel.tgl)) {
                holder.txtTgl.visibility = View.GONE
            } else {
                holder.txtTgl.visibility = View.VISIBLE
            }
        } else {
            holder.txtTgl.visibility = View.VISIBLE
        }


        // The match is exact and case-sensitive, so any other value, such as "masuk", gets the red
        // icon.
        if (model.jenis == "Masuk") {

            holder.imageView.setImageResource(R.drawable.ic_fingerprint_green_24dp)

        } else {
            holder.imageView.setImageResource(R.drawable.ic_fingerprint_red_24dp)
        }


        // The text is set even when the label is hidden, so it is correct if the view later
        // becomes visible.
        holder.txtTgl.text = model.tgl
        holder.txtKeterangan.text = model.keterangan
    }


}
