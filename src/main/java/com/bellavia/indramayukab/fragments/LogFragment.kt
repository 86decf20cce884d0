/*
 * Shows a paged list of attendance log entries loaded from a remote service, with pull-down
 * refresh, pull-up loading of the next page, and an optional date-range filter chosen from a
 * toolbar dialog. onCreateView wires the list, adapter and swipe layout and requests the first
 * page. populateData builds each request from session credentials and the stored filter dates,
 * clears the list when asked for offset zero, and appends results in its network callback. The
 * fields items, offsetData, isEnd, tglStart and tglEnd carry state between the swipe handler,
 * scroll listener, filter dialog and callback, and the one pending request in call is cancelled
 * when the view is destroyed.
 */
package com.bellavia.indramayukab.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.adapters.LogAdapter
import com.bellavia.indramayukab.models.LogModel
import com.bellavia.indramayukab.models.LogModelFetch
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogFragment : Fragment() {
    /**
     * Must be bound in onCreateView before populateData runs, because populateData hides it on
     * every call.
     */
    lateinit var showmore:TextView
    /**
     * Set true when a page comes back empty; cleared by a top refresh, by applying the filter and
     * by Reset.
     */
    var isEnd = false
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private var items: ArrayList<LogModel> = ArrayList()
    private val TAG : String = "LogFragment::"
    private var call: Call<LogModelFetch>? = null
    /**
     * Offset of the next page to request; only the network callback advances it, in steps of 8.
     */
    private var offsetData = 0
    /**
     * Filter dates held as day/month/year text as written by the date pickers; an empty string
     * means no filter.
     */
    private var tglStart = ""
    private var tglEnd = ""
    private lateinit var adapter: LogAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        val root = inflater.inflate(R.layout.fragment_log, container,false)
        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_log)
        val swipy = root.findViewById<SwipyRefreshLayout>(R.id.swiftlayout)
        showmore = root.findViewById(R.id.more_log)

        // A bottom pull asks for the next page at the current offset; a top pull clears the end
        // flag and reloads from zero, which also empties the list.
        swipy.setOnRefreshListener { direction ->
            if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                offsetData = populateData(offsetData)
            } else {
                isEnd = false
                offsetData = 0
                offsetData = populateData(0)
            }

            // The spinner is stopped right away rather than when the response arrives.
            swipy.setRefreshing(false)
        }

        // The adapter must exist before the first populateData call below, since that call may
        // notify it.
        adapter = LogAdapter(context,items)
        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager

        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        offsetData = populateData(0)


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem = manager.findLastVisibleItemPosition()
                // With an empty list both sides are -1 (NO_POSITION and zero items minus one), so
                // the branch is also taken then.
                if (lastVisibleItem == manager.itemCount - 1) {
                    // Item terakhir sudah terlihat
                    if (!isEnd) {
                        Log.d("RecyclerView", "Item terakhir sudah terlihat")
                        showmore.visibility = View.VISIBLE
                    } else {
                        showmore.visibility = View.GONE
                    }
                } else {
                    showmore.visibility = View.GONE
                }

            }
        })

        return root
    }

    /**
     * Only called because setHasOptionsMenu(true) was set in onCreateView.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the filter item is handled here; every other item goes to the superclass.
        return if (item.itemId == R.id.filter_log) {
            val parent = view?.parent as ViewGroup
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_filter_log, parent, false)
            val layoutStart = dialogView.findViewById<TextInputLayout>(R.id.layout_tglmulai)
            val layoutEnd = dialogView.findViewById<TextInputLayout>(R.id.layout_tglend)
            val tglStart = dialogView.findViewById<TextInputEditText>(R.id.tgl_mulai)
            val tglEnd = dialogView.findViewById<TextInputEditText>(R.id.tgl_end)
            val dialogBuild = AlertDialog.Builder(context)
            dialogBuild.setView(dialogView)

            // The fields start with the filter currently in effect.
            tglStart.setText(this.tglStart)
            tglEnd.setText(this.tglEnd)

            // Reset drops both dates and reloads from offset zero with no filter.
            dialogBuild.setNegativeButton("Reset"){ _, _ ->
                this@LogFragment.tglStart =""
                this@LogFragment.tglEnd = ""
                this@LogFragment.isEnd = false
                offsetData = populateData(0)
            }

            // The filter is applied only when both dates are filled; otherwise each empty field's
            // layout gets its error set and no request is made.
            dialogBuild.setPositiveButton("Aktifkan Filter"){ _, _ ->
                this@LogFragment.tglStart = tglStart.text?.trim().toString()
                this@LogFragment.tglEnd = tglEnd.text?.trim().toString()
                if (this@LogFragment.tglStart.isNotEmpty() && this@LogFragment.tglEnd.isNotEmpty()){
                    this@LogFragment.isEnd = false
                    offsetData = populateData(0)
                } else {
                    if (this@LogFragment.tglStart.isEmpty()) layoutStart.error = ""
                    if (this@LogFragment.tglEnd.isEmpty()) layoutEnd.error = ""
                }
            }
            val alertDialog = dialogBuild.create()

            // The animation style is set on the window attributes before the dialog is shown.
            val win = alertDialog.window?.attributes
            win?.windowAnimations = R.style.DialogAnimationVertical

            // These start at today and are shared by both pickers, so a date parsed from one field
            // is reused as the starting point for the other field when that one is empty.
            val c = Calendar.getInstance()
            var mYear = c.get(Calendar.YEAR)
            var mMonth = c.get(Calendar.MONTH)
            var mDay = c.get(Calendar.DAY_OF_MONTH)
            tglStart.setOnClickListener {
                if (tglStart.text?.trim()?.isNotEmpty() == true){
                    // Parts are read as [0] day, [1] month, [2] year; the month has 1 subtracted
                    // because DatePickerDialog counts months from zero, so text with month 4 opens
                    // the picker at index 3.
                    tglStart.text.toString().split("/").let {
                        mYear= it[2].toInt()
                        mMonth= it[1].toInt()-1
                        mDay= it[0].toInt()
                    }
                }
                // The callback adds 1 back to the month and writes the date without zero padding.
                val datePickerDialog = DatePickerDialog(
                    requireContext(),
                    { _, year, monthOfYear, dayOfMonth ->
                        tglStart.setText("$dayOfMonth/${monthOfYear + 1}/$year")
                    }, mYear, mMonth, mDay
                )
                datePickerDialog.show()
            }
            tglEnd.setOnClickListener {
                if (tglEnd.text?.trim()?.isNotEmpty() == true){
                    tglEnd.text.toString().split("/").let {
                        mYear= it[2].toInt()
                        mMonth= it[1].toInt()-1
                        mDay= it[0].toInt()
                    }
                }
                val datePickerDialog = DatePickerDialog(
                    requireContext(),
                    { _, year, monthOfYear, dayOfMonth ->
                        tglEnd.setText("$dayOfMonth/${monthOfYear + 1}/$year")
                    }, mYear, mMonth, mDay
                )
                datePickerDialog.show()
            }

            alertDialog.show()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        // Cancelling stops the callback from running against a view that no longer exists.
        call?.cancel()
        super.onDestroyView()
    }
    /**
     * Sends an asynchronous request for 8 entries starting at offst and returns offst unchanged,
     * so callers that assign the result leave offsetData as it was until the response moves it.
     */
    private fun populateData(offst : Int) : Int {
        showmore.visibility = View.GONE
        val service = DataRepository.create()
        // Without an attached context no request is made and the offset is returned as given.
        context ?: return offst
        val sp = SessionManager(requireContext())
        // The id is stored as a string and parsed here; a missing id or token stops the load.
        val id = sp.getValueString(getString(R.string.sp_id))?.toInt() ?: return offst
        val token = sp.getValueString(getString(R.string.sp_token)) ?: return offst

        val tstart : String
        val tAhir : String
        when {
            // Both dates must be set; each day/month/year text is reordered to year-month-day, so
            // parts [d, m, y] become "y-m-d". Otherwise empty strings are sent.
            tglStart != "" && tglEnd != "" -> {
                tstart = tglStart.split("/").let {
                    "${it[2]}-${it[1]}-${it[0]}"
                }
                tAhir = tglEnd.split("/").let {
                    "${it[2]}-${it[1]}-${it[0]}"
                }
            }
            else -> {
                tstart = ""
                tAhir = ""
            }
        }
        // Offset zero starts a fresh list, so the old entries are removed before the new page
        // arrives.
        if (offst == 0) {
            items.clear()
            adapter.notifyDataSetChanged()
        }

        // A load still running is cancelled, so its page is not added after this one.
        call?.cancel()
        // The page size of 8 matches the step added to the offset in onResponse.
        call = service.getLogabsen(token,id,8,offst,tstart,tAhir)
        call?.enqueue(object : Callback<LogModelFetch>{
            override fun onResponse(call: Call<LogModelFetch>, response: Response<LogModelFetch>) {
                val data = response.body()
                val common = Common()
                // A response without a body adds nothing and leaves the offset unchanged.
                if (data!=null) {
                    // When Common.logout returns false for the response code, the host activity is
                    // finished instead of showing data.
                    if (common.logout(data.code, requireContext())) {
                        for (value in data.data) {
                            // Each entry becomes one row whose message combines jenis, waktu and
                            // lokasi, with tanggal and jenis also passed on their own.
                            val log = LogModel("", "Anda ${value.jenis} pukul ${value.waktu}\nLokasi : ${value.lokasi}", "", value.tanggal, value.jenis)
                            items.add(log)
                        }
                        // An empty page marks the end, so the scroll listener stops showing the
                        // more indicator.
                        if (data.data.isEmpty()){
                            isEnd = true
                            showmore.visibility = View.GONE
                        } else {
                            // Example: a page loaded at offset 16 sets the next offset to 24.
                            offsetData = offst + 8
                        }

                        adapter.notifyDataSetChanged()
                    } else {
                        activity!!.finish()
                    }
                }
            }

            override fun onFailure(call: Call<LogModelFetch>, t: Throwable) {
                // A failure is only logged; list and offset stay as they were, so the next bottom
                // pull retries the same offset.
                Log.e(TAG,t.message.toString())
            }

        })

        // The offset moves on in onResponse, only past a page that came in.
        return offst
    }

}
