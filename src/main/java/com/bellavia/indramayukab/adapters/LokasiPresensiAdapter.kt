package com.bellavia.indramayukab.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.LokasiPresensiModel
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

import java.util.ArrayList

class LokasiPresensiAdapter(
    private val context: Context,
    private val mapboxMap: MapboxMap,
    private val listLokasi: ArrayList<LokasiPresensiModel>
) : BaseAdapter() {

    private val inflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is not used, so every call inflates a new row.
        val view = inflater.inflate(R.layout.row_item_lokasi, parent, false)

        view.findViewById<TextView>(R.id.nama_lokasi).apply {
            text = (getItem(position) as LokasiPresensiModel).nama

            setOnClickListener {

                val lng = LatLng()
                lng.latitude = listLokasi[position].lat.toDouble()
                lng.longitude = listLokasi[position].long.toDouble()

                // This local position shadows the row index parameter; the camera targets the
                // parsed coordinates at zoom level 17.
                val position = CameraPosition.Builder()
                    .target(LatLng(lng.latitude, lng.longitude))
                    .zoom(17.0)
                    .build()

                // The animation duration is 3,000 milliseconds, i.e. three seconds.
                mapboxMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(position),
                    3_000
                )
            }


        }
        return view
    }

    override fun getItem(position: Int): Any = listLokasi[position]

    override fun getCount(): Int = listLokasi.size

    /**
     * Ids are just row positions, so they change whenever items are inserted or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

}
