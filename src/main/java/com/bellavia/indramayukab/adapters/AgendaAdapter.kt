/*
 * Binds a list of AgendaDataModel entries to RecyclerView rows. onCreateViewHolder inflates
 * item_row_agenda, and Holder looks up its five TextViews once per row. onBindViewHolder then
 * copies the model's five string fields at each position into those views.
 */
package com.bellavia.indramayukab.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.AgendaDataModel

import java.util.ArrayList

class AgendaAdapter(
    private val context: Context?,
    listAgenda: ArrayList<AgendaDataModel>
) : RecyclerView.Adapter<AgendaAdapter.Holder>() {

    /**
     * This is the same list object the caller passed in, not a copy, so the caller's later changes
     * show up once the RecyclerView is notified; getItemCount reads its size.
     */
    private val items = listAgenda

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

        internal var txtNama: TextView = view.findViewById(R.id.agenda_nama)
        internal var txtLokasi: TextView = view.findViewById(R.id.agenda_lokasi)
        internal var txtTanggal: TextView = view.findViewById(R.id.agenda_tanggal)
        internal var txtBlnThn: TextView = view.findViewById(R.id.agenda_blnthn)
        internal var txtHari: TextView = view.findViewById(R.id.agenda_hari)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row root's layout params are resolved.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_agenda, parent, false)

        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = items[position]

        holder.txtLokasi.text = model.lokasi
        holder.txtNama.text = model.nama
        holder.txtTanggal.text = model.tanggal
        holder.txtBlnThn.text = model.blnThn
        holder.txtHari.text = model.hari

    }

    override fun getItemCount(): Int {
        return items.size
    }
}
