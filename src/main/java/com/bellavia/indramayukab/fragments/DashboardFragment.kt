/*
 * Drives a home screen that shows the signed-in user's profile, today's check-in status, an agenda
 * list and three counters, and gates the check-in and check-out buttons on the device's position.
 * onViewCreated wires the views and, when a token is stored, starts getProfile, cekAbsenToday and
 * cekKehadiran, each an asynchronous request whose callback writes straight into the views. When
 * the status response allows it, cekAbsenToday starts cekUserLocation, whose first fix accurate to
 * 100 m goes to cekStatusLokasi, which compares it with the server's list of locations and enables
 * one button. The datang flag, set from the status response, decides which button that is and is
 * passed on to AbsenActivity, whose successful result reloads the status.
 */
package com.bellavia.indramayukab.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.activities.AbsenActivity
import com.bellavia.indramayukab.activities.LoginActivity
import com.bellavia.indramayukab.adapters.AgendaAdapter
import com.bellavia.indramayukab.models.AgendaDataModel
import com.bellavia.indramayukab.models.AgendaModel
import com.bellavia.indramayukab.models.HomeModel
import com.bellavia.indramayukab.models.KehadiranModel
import com.bellavia.indramayukab.models.LokasiFetchModel
import com.bellavia.indramayukab.models.LokasiPresensiModel
import com.bellavia.indramayukab.models.ProfilResponse
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.Helper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.io.File
import java.io.FileInputStream
import java.io.Serializable
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the views, the session, the pending requests and the location client shared by the methods
 * below; the request methods read sp, which stays null until onViewCreated assigns it.
 */
class DashboardFragment : Fragment() {

    /**
     * Kept so code running after onViewCreated, such as onActivityResult, cekStatusLokasi and the
     * permission check in cekUserLocation, can look up views without being passed one.
     */
    private lateinit var viewParent: View
    /**
     * Wraps itemsAgenda itself, so changes to that list show after notifyDataSetChanged without
     * handing the adapter a new list.
     */
    lateinit var agendaAdp: AgendaAdapter

    /**
     * Created anew on each cekUserLocation call.
     */
    lateinit var mFuseLocation: FusedLocationProviderClient
    /**
     * Replaced on each cekUserLocation call; code that removes updates checks isInitialized first,
     * because a session that never reached the location check leaves it unset.
     */
    lateinit var locationCallback: com.google.android.gms.location.LocationCallback

    private lateinit var txtKegiatan: TextView
    private lateinit var txtKehadiran: TextView
    private lateinit var txtKetidakhadiran: TextView
    private lateinit var txtLokasi: TextView
    private lateinit var btnCheckIn: Button
    private lateinit var btnCheckOut: Button

    /**
     * The latest request of each kind is kept so it can be cancelled; cekAbsenToday cancels call
     * and callAgenda before replacing them, so a refresh drops the response of the earlier load.
     */
    private var call: Call<HomeModel>? = null
    private var callKehadiran: Call<KehadiranModel>? = null
    private var callProfile: Call<ProfilResponse>? = null
    private var callLocation: Call<LokasiFetchModel>? = null
    private var callAgenda: Call<AgendaModel>? = null

    /**
     * Null until onViewCreated assigns it, after the permission check; the !! reads in the request
     * methods throw if they run before that.
     */
    private var sp: SessionManager? = null
    /**
     * True means the next action is a check-in, otherwise a check-out. Overwritten from the status
     * response's ismasuk field, it picks which button is shown and is sent to AbsenActivity as the
     * "setcekin" extra.
     */
    internal var datang: Boolean? = true

    internal var localeId = Locale("in", "ID")

    /**
     * Overwritten with the checkSelfPermission results on every cekPermission call; the starting
     * values are never read before that.
     */
    internal var PERMISSION_FINE_LOCATION = 1
    internal var PERMISSION_COARSE_LOCATION = 1

    /**
     * One service instance is made per fragment and every request below is built from it.
     */
    val services = DataRepository.create()
    /**
     * Cleared and refilled in place by cekAbsenToday; replacing the object would detach it from
     * agendaAdp.
     */
    internal var itemsAgenda = ArrayList<AgendaDataModel>()

    /**
     * Matched in onActivityResult to pick out the AbsenActivity result.
     */
    internal val REQUEST_CODE_ABSEN = 1

    /**
     * Used by the click handlers and cekUserLocation for the GPS-on check; the response callbacks
     * make their own Common for the logout check.
     */
    var cmn = Common()



    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }


    /**
     * Setup order matters: the profile image is loaded first, then the permission check may stop
     * everything else; only after it are the listeners, adapter and sp set, and sp must exist
     * before any request method runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.hide()

        val layout = view.findViewById<SwipeRefreshLayout>(R.id.root_layout)
        val profile_image = view.findViewById<ImageView>(R.id.dash_profile_image)
        txtKegiatan = view.findViewById(R.id.total_kegiatan)
        txtKehadiran = view.findViewById(R.id.total_kehadiran)
        txtKetidakhadiran = view.findViewById(R.id.total_ketidakhadiran)
        txtLokasi = view.findViewById(R.id.dash_text_check_location)
        btnCheckIn = view.findViewById(R.id.btn_check_in)
        btnCheckOut = view.findViewById(R.id.btn_check_out)
        viewParent = view

//        Load profile image
        CtrRecognizer(requireContext())
        val path = CtrRecognizer.mPath + "profil.png";
        val file = File(path)
        // A missing profil.png leaves the layout's own image in place.
        if (file.exists() && file.isFile) {
            // use closes the stream after decoding, even if decoding throws.
            profile_image.setImageBitmap(FileInputStream(file).use { BitmapFactory.decodeStream(it) })
        }


        //permission check
        if (!cekPermission(view)) {
            // Reached only when cekPermission returns false, which it does when Android asks for a
            // rationale on fine location; the screen then stays without listeners, adapter or
            // data.
            return
        }

        // A pull reloads status and agenda only; the profile and counters are not fetched again.
        layout.setOnRefreshListener {
            cekAbsenToday(view)
            // The spinner is hidden at once, before the requests answer, since they run
            // asynchronously.
            layout.isRefreshing = false
        }

        // Opening AbsenActivity needs GPS on, a non-emulator device and no forced update, plus the
        // face map flag in the session; a missing face map shows the face-recording notice, and
        // any other failed condition shows the dialog variant that names it.
        btnCheckIn.setOnClickListener {
            val act = activity as AppCompatActivity
            if (cmn.isGpsStatsEnable(act) && !isEmulator() && !Helper.harusUpdate) {
                val cekFace = sp?.getValueBoolean(getString(R.string.sp_facemap))
                if (cekFace!!) {
                    val i = Intent(context, AbsenActivity::class.java)
                    i.putExtra("setcekin", datang as Serializable)
                    startActivityForResult(i, REQUEST_CODE_ABSEN)
                } else {
                    showDialogBeforeAbsen()
                }

            } else {
                showDialogBeforeAbsen(false)
            }
        }

        // Same checks as check-in. Both buttons send datang rather than a value of their own, so
        // the direction AbsenActivity receives comes from the last status response, not from which
        // button was tapped.
        btnCheckOut.setOnClickListener {
            val act = activity as AppCompatActivity
            if (cmn.isGpsStatsEnable(act) && !isEmulator() && !Helper.harusUpdate) {
                val cekFace = sp?.getValueBoolean(getString(R.string.sp_facemap))
                if (cekFace!!) {
                    val i = Intent(context, AbsenActivity::class.java)
                    i.putExtra("setcekin", datang as Serializable)
                    startActivityForResult(i, REQUEST_CODE_ABSEN)
                } else {
                    showDialogBeforeAbsen()
                }

            } else {
                showDialogBeforeAbsen(false)
            }
        }


        agendaAdp = AgendaAdapter(context, itemsAgenda)
        sp = SessionManager(view.context)
        val recyclerAgenda =  view.findViewById<RecyclerView>(R.id.recycler_agenda)
        recyclerAgenda.layoutManager = LinearLayoutManager(context)
        recyclerAgenda.itemAnimator = DefaultItemAnimator()
        recyclerAgenda.addItemDecoration(DividerItemDecoration(requireContext(), LinearLayout.VERTICAL))
        recyclerAgenda.adapter =  agendaAdp

        // Without a stored token only cekAbsenToday runs, and it opens login.
        if (sp?.getValueString(getString(R.string.sp_token)) == null) return cekAbsenToday(view)
        // Profile, status and counters are three independent requests; their responses may arrive
        // in any order.
        getProfile(view)
        cekAbsenToday(view)
        cekKehadiran()
    }

    /**
     * Shows a toast with the isEmulator result and writes Build fields plus the ANDROID_ID into
     * the view with id debug.
     */
    fun debugInfo() {
        val state = isEmulator()
        val android_id = Settings.Secure.getString((activity as AppCompatActivity).contentResolver,
                Settings.Secure.ANDROID_ID)
        Toast.makeText(requireContext(), "tes " + state + " ", Toast.LENGTH_SHORT).show()
        viewParent.findViewById<TextView>(R.id.debug).text = "Device: " + Build.DEVICE + " \nModel: " + Build.MODEL + " \nID: " + Build.ID + " \nSDK: " + Build.VERSION.SDK_INT + " \nManufacture: " + Build.MANUFACTURER + " \nBrand: " + Build.BRAND + " \nUser: " + Build.USER + " \nType: " + Build.TYPE + " \nBase: " + 1 + " \nIncremental: " + Build.VERSION.INCREMENTAL + " \nBoard: " + Build.BOARD + " \nHost: " + Build.HOST + " \nFingerPrint: " + Build.FINGERPRINT + " \nVersion Code: " + Build.VERSION.RELEASE + " \nHardware : " + Build.HARDWARE + " \nandroid ID :  " + android_id + " "
    }

    /**
     * Returns true when any one of these Build values matches: substring checks on MANUFACTURER,
     * MODEL and USER, exact matches on HARDWARE, PRODUCT and HOST, and lowercase "nox" substring
     * checks on HARDWARE, PRODUCT and BOARD. Only the "nox" checks ignore case; for example a
     * HARDWARE of "VBOX86" does not match, while "NoxHW" does.
     */
    fun isEmulator(): Boolean {
        return Build.MANUFACTURER.contains("Genymotion") || Build.MODEL.contains("Emulator") || Build.HARDWARE.equals("vbox86") || (Build.HARDWARE.toLowerCase(Locale.ROOT).contains("nox")) || Build.PRODUCT.equals("vbox86p") || (Build.PRODUCT.toLowerCase(Locale.ROOT).contains("nox")) || (Build.BOARD.toLowerCase(Locale.ROOT).contains("nox")) || Build.MANUFACTURER.contains("Geny")
                || Build.HOST.equals("Build2") || Build.HOST.equals("ubuntu") || Build.USER.contains("genymotion")
    }

    /**
     * Only a RESULT_OK from the AbsenActivity request reloads the status, so the buttons reflect
     * the completed action; any other result changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_ABSEN && resultCode == Activity.RESULT_OK) {
            cekAbsenToday(viewParent)
        }
    }

    /**
     * Pending calls are cancelled and location updates removed so their callbacks do not touch
     * views of a destroyed layout.
     */
    override fun onDestroyView() {
        // The guard is needed because locationCallback is only assigned once cekUserLocation has
        // run.
        if (this::locationCallback.isInitialized) mFuseLocation.removeLocationUpdates(locationCallback)
        call?.cancel()
        callLocation?.cancel()
        callKehadiran?.cancel()
        callAgenda?.cancel()
        super.onDestroyView()
    }

    /**
     * Fills the name and NIP labels from a successful response with data; the details block is
     * made visible only when jabatan is non-empty, so otherwise it keeps its layout visibility.
     * Unsuccessful responses change nothing and failures are only logged.
     */
    private fun getProfile(view: View) {
        val lblNama = view.findViewById<TextView>(R.id.dash_profil_nama)
        val lblNip = view.findViewById<TextView>(R.id.dash_profil_nip)
        val lblJabatan = view.findViewById<TextView>(R.id.dash_profil_jabatan)
        val lblGolongan = view.findViewById<TextView>(R.id.dash_profil_golongan)
        val lblSkpd = view.findViewById<TextView>(R.id.dash_profil_opd)
        val detail_layout = view.findViewById<LinearLayout>(R.id.dash_detailLayout)

        // parseInt throws if the stored id is not a number, and the !! throws if it or the token
        // is missing.
        val id = Integer.parseInt(sp?.getValueString(getString(R.string.sp_id))!!)
        val token = sp?.getValueString(getString(R.string.sp_token))!!

        callProfile = services.getProfil(token, id)
        callProfile?.enqueue(object : Callback<ProfilResponse> {

            override fun onResponse(call: Call<ProfilResponse>, response: Response<ProfilResponse>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    val data = res?.data

                    if (data != null) {
                        lblNama.text = data.nama
                        lblNip.text = "NIP." + data.nip
                        if (!data.jabatan.isNullOrEmpty()) {
                            detail_layout.visibility = View.VISIBLE

                            lblJabatan.text = data.jabatan
                            lblGolongan.text = data.golongan
                            lblSkpd.text = data.skpd
                        }

                    }
                }


            }

            override fun onFailure(call: Call<ProfilResponse>, t: Throwable) {
                Log.d("error", t.message.toString())
            }
        })
    }


    /**
     * With cekFace true it shows the face-recording notice. With false it shows the first reason
     * that holds, checked in this order: emulator, forced update, then GPS off. So a caller
     * passing false because GPS is off still gets the emulator text on an emulator; the GPS text
     * is the fallback when neither other reason holds.
     */
    private fun showDialogBeforeAbsen(cekFace: Boolean = true) {
        val alertDialog = AlertDialog.Builder(context)
        if (cekFace) {
            alertDialog.setTitle("Pemberitahuan")
            alertDialog.setMessage("Anda belum melakukan perekaman wajah. Silahakan Buka menu Profil > Perekeman Wajah")
        } else if (isEmulator()) {
            alertDialog.setTitle("Pemberitahuan")
            alertDialog.setMessage("Anda terdeteksi menggunakan emulator. presensi tidak bisa dilakukan")
        } else if (Helper.harusUpdate) {
            alertDialog.setTitle("Pemberitahuan")
            alertDialog.setMessage("Aplikasi G-absen sudah tidak mendukung, Update aplikasi untuk melanjutkan presensi")
        } else {
            alertDialog.setTitle("Pemberitahuan")
            alertDialog.setMessage("GPS Lokasi tidak aktif. Aktifkan GPS lokasi terlebih dahulu, untuk memulai Absen")
        }
        // The only button just closes the dialog; nothing else happens on tap.
        alertDialog.setPositiveButton("Tutup") { _, _ ->

        }
        val dialog = alertDialog.create()
        // The animation style is set on the created dialog's window before show so it applies to
        // the opening.
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationHorizontal
        dialog.show()

    }

    /**
     * Without a token it clears the session and opens LoginActivity, returning before any request.
     * Otherwise it sends two requests: the day's status, which fills the header, sets datang and
     * either starts the location check or locks the buttons, and the agenda list.
     */
    private fun cekAbsenToday(view: View) {
        val tokens = sp?.getValueString(getString(R.string.sp_token))
        if (tokens == null){
            sp?.clearSharedPreference()
            val intent = Intent(context, LoginActivity::class.java)
            context?.startActivity(intent)
            return
        }

        val token = sp?.getValueString(getString(R.string.sp_token))!!
        val id = Integer.parseInt(sp?.getValueString(getString(R.string.sp_id))!!)

        val lblTanggal = view.findViewById<TextView>(R.id.dash_text_tanggal)
        val lblCheckStatus = view.findViewById<TextView>(R.id.dash_text_status)
        val lblCheckMessage = view.findViewById<TextView>(R.id.dash_text_check_description)
        val emptyViewLottie = view.findViewById<LottieAnimationView>(R.id.empty_agenda)
        val emptyViewLabel = view.findViewById<TextView>(R.id.empty_label)

        // Views are looked up first, but no request starts when the fragment is detached or being
        // removed, since the callbacks call requireContext.
        if (!isAdded || isRemoving){
            return
        }


        // Cancelling first means only the newest status request can update the header; the earlier
        // one ends in onFailure, which only logs.
        call?.cancel()
        call = services.cekAbsen(token, id)
        call?.enqueue(object : Callback<HomeModel> {

            override fun onResponse(call: Call<HomeModel>, response: Response<HomeModel>) {
                // Only a successful response with a body is used; anything else leaves the header
                // as it was.
                if (null != response.body() && response.isSuccessful) {
                    val res = response.body()
                    val common = Common()

                    // common.logout returning true lets the screen update; false finishes the host
                    // activity instead.
                    if(common.logout(res!!.code, requireContext())) {
                        lblTanggal.text = res.data.tanggal
                        lblCheckStatus.text = res.data.judul
                        lblCheckMessage.text = res.message
                        // Set before the branch so both the location check and the button choice
                        // below see the new value.
                        datang = res.data.ismasuk
                        // status true leaves the button decision to the location check; false
                        // hides the location text and disables both buttons while still showing
                        // the one that matches datang.
                        if (res.status) {
                            txtLokasi.visibility = View.VISIBLE
                            cekUserLocation()
                        } else {
                            btnCheckIn.isEnabled = false
                            btnCheckOut.isEnabled = false
                            txtLokasi.visibility = View.GONE

                            if (datang == true) {
                                btnCheckIn.visibility = View.VISIBLE
                                btnCheckOut.visibility = View.GONE
                            } else {
                                btnCheckOut.visibility = View.VISIBLE
                                btnCheckIn.visibility = View.GONE
                            }
                        }
                    }else{
                       activity!!.finish()
                    }

                }

            }

            override fun onFailure(call: Call<HomeModel>, t: Throwable) {
                Log.e("Error", "Onfailur CekAbsenToday : " + t.message)
            }

        })

        // The list is cleared before the request so a refresh replaces entries rather than
        // appending, and an earlier load still running is cancelled. The adapter holds this same
        // list object.
        itemsAgenda.clear()
        agendaAdp.notifyDataSetChanged()
        callAgenda?.cancel()
        callAgenda = services.getAgenda(token, id)
        callAgenda?.enqueue(object : Callback<AgendaModel> {
            override fun onResponse(call: Call<AgendaModel>, response: Response<AgendaModel>) {
                val res = response.body()
                val common = Common()

                // No isSuccessful check here: any response with a body is read, and a missing body
                // changes nothing, not even the empty view.
                if (res != null) {
                    if(common.logout(res.code, requireContext())) {
                        // Each server item is copied into an AgendaDataModel and added to the list
                        // cleared above.
                        for (i in res.data) {
                            val item = AgendaDataModel(i.nama, i.lokasi, i.tanggal, i.hari, i.blnThn)
                            itemsAgenda.add(item)
                        }

                        agendaAdp.notifyDataSetChanged()
                        // The empty animation and label show only for an empty list and are hidden
                        // again when a later load has entries.
                        if (res.data.isEmpty()) {
                            emptyViewLottie.visibility = View.VISIBLE
                            emptyViewLabel.visibility = View.VISIBLE
                        } else {
                            emptyViewLottie.visibility = View.GONE
                            emptyViewLabel.visibility = View.GONE
                        }
                    }else{
                        activity!!.finish()
                    }
                }
            }


            override fun onFailure(call: Call<AgendaModel>, t: Throwable) {
                Log.e("Error", "Onfailur getAgenda : " + t.message)
                // A failed agenda load shows the empty view, the same as an empty list. A
                // cancelled one was replaced by a newer load.
                if (call.isCanceled) return
                emptyViewLottie.visibility = View.VISIBLE
                emptyViewLabel.visibility = View.VISIBLE
            }

        })
    }

    /**
     * Fills the three counters from a successful response with a body and also stores the same
     * three strings through sp. As elsewhere, a false from common.logout finishes the activity;
     * failures are only logged.
     */
    private fun cekKehadiran() {
        val token = sp?.getValueString(getString(R.string.sp_token))!!
        val id = Integer.parseInt(sp?.getValueString(getString(R.string.sp_id))!!)

        callKehadiran = services.getKehadiran(token, id)
        callKehadiran?.enqueue(object : Callback<KehadiranModel> {

            override fun onResponse(call: Call<KehadiranModel>, response: Response<KehadiranModel>) {
                val res = response.body()
                if (res != null && response.isSuccessful) {
                    val common = Common()

                    if(common.logout(res.code, requireContext())) {
                        txtKehadiran.text = res.data.kehadiran
                        txtKetidakhadiran.text = res.data.ketidakhadiran
                        txtKegiatan.text = res.data.kegiatan

                        sp?.save(getString(R.string.sp_kehadiran), res.data.kehadiran)
                        sp?.save(getString(R.string.sp_ketidakhadiran), res.data.ketidakhadiran)
                        sp?.save(getString(R.string.sp_kegiatan), res.data.kegiatan)
                    }else{
                        activity!!.finish()
                    }
                }

            }

            override fun onFailure(call: Call<KehadiranModel>, t: Throwable) {
                Log.e("Error", "Onfailur Kehadiran : " + t.message)
            }

        })
    }

    /**
     * Returns true when both location permissions are granted; false, without asking, when Android
     * says a rationale should be shown for fine location. Otherwise it requests fine and then
     * coarse location, each with request code 0, and returns true before the user has answered, so
     * callers go on as if access were available.
     */
    private fun cekPermission(view: View): Boolean {
        PERMISSION_FINE_LOCATION = ContextCompat.checkSelfPermission(
                view.context,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
        PERMISSION_COARSE_LOCATION = ContextCompat.checkSelfPermission(
                view.context,
                Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if ((PERMISSION_FINE_LOCATION == PackageManager.PERMISSION_GRANTED) && (PERMISSION_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED)) {
            return true
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            return false
        } else {
            ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
            ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 0)
            return true

        }

    }


    private fun getTime(s: String): List<String> {
        val result = ArrayList<String>()
        val presensi = s.split(" ")
        val tanggal = presensi[0]
        val jam = presensi[1].substring(0, 5)
        result.add(0, tanggal)
        result.add(1, jam)
        return result
    }


    /**
     * Stops with the GPS dialog when location is off. Otherwise it drops any earlier updates, asks
     * for high-accuracy fixes every 5000 ms and, per fix, shows progress text until one is
     * accurate enough to check against the server list.
     */
    private fun cekUserLocation(){

        val act = requireActivity()
        if (!cmn.isGpsStatsEnable(act)) {
            showDialogBeforeAbsen(false)
            return
        }

        var userLokasi = Location("")
        // A reload replaces the updates of the check before it.
        if (this::locationCallback.isInitialized) mFuseLocation.removeLocationUpdates(locationCallback)
        mFuseLocation = LocationServices.getFusedLocationProviderClient(requireContext())
        val mLocationRequest = com.google.android.gms.location.LocationRequest.create()

        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 5000

        var titik = 0

        locationCallback = object : com.google.android.gms.location.LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    return
                }

                for (location in locationResult.locations) {
                    if (location != null) {
                        userLokasi.latitude = location.latitude
                        userLokasi.longitude = location.longitude

                        var locationReady  = false
                        // Accuracy is in meters; a fix reported at 40 m is ready, one at 150 m
                        // keeps updates running.
                        if (location.accuracy <= 100) locationReady  = true
                        val isMocked = location.isFromMockProvider
                        // A mocked fix never reaches cekStatusLokasi, but when accurate it still
                        // stops updates below, so the buttons are not enabled on that path.
                        if (isMocked){
                            txtLokasi.text = "Terdeteksi penggunaan fake GPS"
                        }else {
                            if (locationReady) {
                                txtLokasi.text = "Cek ketersediaan lokasi..."
                                // cekStatusLokasi reads string resources, which needs the fragment
                                // attached.
                                if (context != null) {
                                    cekStatusLokasi(location)
                                }
                            } else {
                                txtLokasi.text = "Sedang mendapatkan lokasi"
                            }
                        }

                        if (locationReady){
                            // Updates stop after the first accurate fix; other locations in the
                            // same batch are still looped over.
                            mFuseLocation.removeLocationUpdates(locationCallback)
                        }

                        if (titik > 3){
                            titik = 0
                        }
                    }
                }
            }
        }

        // Updates start when at least one of fine or coarse is granted; only when both are denied
        // does it rerun cekPermission and return.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ){
            cekPermission(viewParent)
            return
        }else{
            // Results are delivered on the looper of the thread calling this method.
            mFuseLocation.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
        }

    }


    /**
     * Fetches the permitted locations and scans them in list order: the first whose distance is
     * within its radius wins and ends the scan; otherwise the nearest one outside its radius is
     * kept. Example: A with radius 50 at 120 m, then B with radius 100 at 80 m: A becomes nearest
     * at 120, then B is within range, so B is named and its button enabled.
     */
    internal fun cekStatusLokasi(userLokasi : Location) {
        val token = sp?.getValueString(getString(R.string.sp_token))!!
        val id = Integer.parseInt(sp?.getValueString(getString(R.string.sp_id))!!)

        val dashMessage = viewParent.findViewById<TextView>(R.id.dash_text_check_description)

        callLocation = services.getLokasiAbsen(token, id)
        callLocation?.enqueue(object : Callback<LokasiFetchModel>{
            override fun onResponse(call: Call<LokasiFetchModel>, response: Response<LokasiFetchModel>) {
                // A failed HTTP status shows the error text. A successful response with a null
                // body, null data or no locations changes nothing.
                if (response.isSuccessful){
                    val res = response.body()
                    val locations = res?.data?.toMutableList()
                    // The context check keeps requireContext below from throwing once the fragment
                    // is detached.
                    if (!locations.isNullOrEmpty() && context != null) {
                        //set the lowest presensi location
                        var nearestLocation : LokasiPresensiModel = locations[0]
                        val locLocation = Location("office")
                        var flag_found_range = false
                        // Starts far above any distance on Earth in meters, so the first
                        // out-of-range location always replaces it.
                        var distance = 100000000
                        for (l in locations) {
                            locLocation.latitude = l.lat.toDouble()
                            locLocation.longitude = l.long.toDouble()

                            // distanceTo gives meters as a Float; toInt drops the fraction, so
                            // 99.9 m counts as 99.
                            val distant : Int = userLokasi.distanceTo(locLocation).toInt()
//                            jika user telah masuk ke radius, loop dihentikan
                            if(distant <= l.radius.toInt()){
                                nearestLocation = l
                                distance = distant
                                flag_found_range = true
                                break
                            }else if((distant > l.radius.toInt()) && (distant < distance)){
                                nearestLocation = l
                                distance = distant
                            }

                        }

                        if (flag_found_range){
                            val name  = nearestLocation.nama.toUpperCase(Locale.ROOT)
                            txtLokasi.text = "Anda berada dalam radius presensi $name"
                            txtLokasi.setTextColor(ContextCompat.getColor(requireContext(), R.color.hijau_400))
                            // datang decides which single button is shown and enabled; the other
                            // is hidden.
                            if (datang == true) {
                                btnCheckIn.visibility = View.VISIBLE
                                btnCheckIn.isEnabled = true
                                btnCheckOut.visibility = View.GONE
                            } else {
                                btnCheckOut.visibility = View.VISIBLE
                                btnCheckOut.isEnabled = true
                                btnCheckIn.visibility = View.GONE
                            }
                        }else{
                            btnCheckIn.isEnabled = false
                            btnCheckOut.isEnabled = false
                            // Replaces the server message set by cekAbsenToday in the same view.
                            dashMessage.text = "Silahkan datang ke lokasi untuk melakukan presensi"
                            val formatted_name = nearestLocation.nama.toUpperCase(Locale.ROOT)
                            // Kilometers use integer division, so 2500 m shows as 2 Km and 1999 m
                            // as 1 Km in red; 1000 m or less is shown in meters in yellow.
                            if (distance > 1000) {
                                val km = distance/1000
                                txtLokasi.text = "Jarak anda dengan lokasi presensi terdekat ($formatted_name) $km Km"
                                txtLokasi.setTextColor(ContextCompat.getColor(requireContext(), R.color.merah_400))
                            } else {
                                txtLokasi.text = "Jarak anda dengan lokasi presensi terdekat ($formatted_name) $distance meter"
                                txtLokasi.setTextColor(ContextCompat.getColor(requireContext(), R.color.kuning_400))
                            }
                        }
                    }

                }else{
                    // Only the text changes here; the failure path below also turns it red.
                    txtLokasi.text = "Gagal mendapatkan daftar lokasi presensi"
                }
            }

            override fun onFailure(call: Call<LokasiFetchModel>, t: Throwable) {
                // Guarded because activity!! below needs the fragment attached.
                if (context != null) {
                    txtLokasi.text = "Gagal mendapatkan daftar lokasi presensi"
                    txtLokasi.setTextColor(
                        ContextCompat.getColor(
                            activity!!.applicationContext,
                            R.color.merah_400
                        )
                    )
                }
            }
        })


    }

}
