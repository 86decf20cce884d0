/*
 * Runs an attendance screen that needs a live GPS fix before anything can be sent. If GPS is
 * enabled at start, it asks the fused location provider for high-accuracy fixes and sends the
 * first fix accurate to 100 m or better to getTimeLokasi. The reply sets the day, date, location
 * label and a clock that ticks each second from the server time. A check-in or check-out tap
 * repeats that location step with action "absen", and a good reply opens CameraAbsenActivity. A
 * successful scan result leads to sendCeklog uploading photo, clock text, coordinates and type,
 * while a mock-provider fix leads to fakeDialog. Fields such as latitude, longitude, type, msg and
 * the clock values carry state between these asynchronous steps, so they must run in that order.
 */
package com.bellavia.indramayukab.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.AbsenModel
import com.bellavia.indramayukab.models.HomeModel
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.Service
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.LoadingDialogCustom
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the views, the location client and callback, the Retrofit service and the clock state that
 * the location reply, the camera result and the upload read from and write to one after another.
 */
class AbsenActivity : AppCompatActivity() {
    val TAG = "AbsenActivity::"
    var btnCheckIn: Button? = null
    var btnCheckOut: Button? = null
    var txtHari: TextView? = null
    var txtTanggal: TextView? = null
    var lblWaktu: TextView? = null
    var txtLokasi: TextView? = null
    private lateinit var progressBar: ProgressBar
    var labelStatus: TextView? = null
    /**
     * Base text for the waiting label, shown with zero to three dots appended while fixes are
     * still not accurate enough.
     */
    val txtStatus = "Sedang mendapatkan lokasi"
    lateinit var mFuseLocation: FusedLocationProviderClient

    var services: Service = DataRepository.create()
    private var sp: SessionManager? = null
    /**
     * Read from the "setcekin" extra, default false. False shows only the check-out button and
     * sends type "1" in sendCeklog, while true shows only check-in and sends "0"; fakeDialog maps
     * it the same way.
     */
    var isCekin = false
    /**
     * Reset to 0.0 by every countStart and overwritten by each non-null fix; sendCeklog treats 0.0
     * in either coordinate as no location found.
     */
    var latitude = 0.0
    var longitude = 0.0

    /**
     * Replaced with a fresh instance on every getTimeLokasi reply, then set to the parsed server
     * timestamp.
     */
    var cal: Calendar? = null
    var handler: Handler? = null
    private val ctx: Context = this@AbsenActivity

    /**
     * Request code for the camera activity, matched in onActivityResult.
     */
    var REQUEST_CODE_ABSEN = 1
    val cmn: Common = Common()
    /**
     * Filled from the clock label when the scan result arrives, so the uploaded time is the
     * server-synced clock at that moment, for example "07:45:03".
     */
    private var timeAbsensi = ""
    /**
     * Clock fields: set from the server timestamp in sendLocation and advanced by runnable, one
     * second per tick.
     */
    internal var jam = 0
    internal var menit = 0
    internal var detik = 0
    /**
     * Set by the button taps and handed to the camera activity as extras under TITLE_CEKLOG and
     * MSG_CEKLOG.
     */
    private var type = ""
    private var msg = ""

    /**
     * Binds the views and toolbar, then branches on the GPS check. Only when GPS is enabled are
     * the button listeners set and the first location request started; otherwise the screen shows
     * a warning, the buttons do nothing, and no location client or callback is ever created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_absen)
        setSupportActionBar(findViewById(R.id.mainToolbar))
        supportActionBar?.title = "Kehadiran"
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        btnCheckIn = findViewById(R.id.btn_check_in)
        btnCheckOut = findViewById(R.id.btn_check_out)
        txtHari = findViewById(R.id.txt_hari)
        txtTanggal = findViewById(R.id.txt_tanggal)
        txtLokasi = findViewById(R.id.txt_lokasi)
        lblWaktu = findViewById(R.id.txt_waktu)
        labelStatus = findViewById(R.id.absen_txt_status)
        progressBar = findViewById(R.id.pgb_waiting)
        sp = SessionManager(this)
        isCekin = intent.getBooleanExtra("setcekin", false)
        if (Common().isGpsStatsEnable(this)) {
            // The "init" pass fetches server time, day, date and location label before either
            // button is usable in the intended way.
            countStart("init")
            btnCheckIn!!.setOnClickListener {
                // Disabled until onActivityResult, a null server reply or a failed request, so
                // repeat taps do not start more location requests.
                btnCheckIn!!.isEnabled = false
                type = "Presensi Masuk"
                msg = "PRESENSI MASUK"
                countStart("absen")
            }
            // Mirrors the check-in listener with the check-out type and message, so both buttons
            // share the same countStart("absen") path.
            btnCheckOut!!.setOnClickListener {
                btnCheckOut!!.isEnabled = false
                type = "Presensi Pulang"
                msg = "PRESENSI PULANG"
                countStart("absen")
            }
        } else {
            val alertbox = AlertDialog.Builder(this)
            alertbox.setTitle("Warning")
            alertbox.setMessage("GPS Lokasi tidak aktif. Aktifkan GPS lokasi terlebih dahulu, untuk memulai Absen")
            alertbox.setPositiveButton("Tutup") { _, _ -> }
            val alertDialog = alertbox.create()
            val window = alertDialog?.window
            val wlp = window?.attributes
            // The fade animation is set on the window attributes before show so it applies to this
            // dialog.
            wlp?.windowAnimations = R.style.DialogAnimationFade
            alertDialog.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows exactly one of the two buttons. INVISIBLE rather than GONE keeps the hidden button's
     * space, so the layout does not shift.
     */
    private fun setButtonStatus(isCekin: Boolean) {
        if (!isCekin) {
            btnCheckIn!!.visibility = View.INVISIBLE
            btnCheckOut!!.visibility = View.VISIBLE
        } else {
            btnCheckIn!!.visibility = View.VISIBLE
            btnCheckOut!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Re-enables both buttons whichever one was tapped; visibility from setButtonStatus still
     * decides which one can be seen.
     */
    private fun setButtonEnabled() {
        btnCheckIn!!.isEnabled = true
        btnCheckOut!!.isEnabled = true
    }

    /**
     * Advances the clock by one second and carries overflow upward. For example, 23:59:59 makes
     * detik 60, which rolls menit to 60 and detik to 0, then jam to 24 and menit to 0, and finally
     * jam to 0, showing "00:00:00".
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            detik++
            if (detik > 59) {
                menit++
                detik = 0
            }
            if (menit > 59) {
                jam++
                menit = 0
            }
            if (jam > 23) {
                jam = 0
            }
            // Values up to 9 get a leading zero so the label always has two digits per part, e.g.
            // 7 becomes "07".
            val dtk = if (detik <= 9) "0$detik" else detik.toString()
            val mnt = if (menit <= 9) "0$menit" else menit.toString()
            val jm = if (jam <= 9) "0$jam" else jam.toString()
            lblWaktu!!.text = "$jm:$mnt:$dtk"
            // The runnable keeps re-posting itself every 1000 ms for as long as handler is
            // non-null, until onDestroy removes it.
            if (handler != null) {
                handler!!.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Replaced by each countStart call, so the removals in the callback, scanWajahActivity and
     * onDestroy all act on the latest instance.
     */
    private lateinit var locationCallback : LocationCallback
    /**
     * Starts a fresh location cycle. It clears the coordinates, builds a high-accuracy request
     * with a 5000 ms interval and registers a callback that passes action through to sendLocation.
     * That action is "init" to load the screen or "absen" to go on to the camera.
     */
    private fun countStart(action: String) {
        latitude = 0.0
        longitude = 0.0
        mFuseLocation = LocationServices.getFusedLocationProviderClient(this)
        val locationRequest: LocationRequest
        // Shared with the callback closure across fixes. The label shows "", ".", "..", "..." in
        // turn, and once dot passes 3 it resets to 0.
        var dot = 0
        locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 5000

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result is ignored, and updates keep coming until a later one qualifies.
                if(locationResult == null) return
                for(location in locationResult.locations) {
                    if (location == null) {
                        continue
                    }
                    latitude = location.latitude
                    longitude = location.longitude
                    // Location accuracy is a radius in metres, so a fix reported within 100 m
                    // counts as good enough to send.
                    val accurate = location.accuracy <= 100
                    val isMockLocation = location.isFromMockProvider
                    // The mock check comes before the accuracy check, so a mock fix is reported
                    // through fakeDialog and is not itself passed to sendLocation.
                    if (isMockLocation) {
                        // fake app
                        fakeDialog()
                        mFuseLocation.removeLocationUpdates(locationCallback)
                    } else {
                        if (accurate) {
                            labelStatus?.text = "Cek ketersediaan lokasi..."
                            sendLocation(progressBar, action)
                        } else {
                            // Uses dot before incrementing it, so the first inaccurate fix shows
                            // the base text with no dots.
                            val dots: String = ".".repeat(dot)
                            labelStatus?.text = txtStatus + dots
                            dot++
                        }
                    }
                    if (!accurate) {
                        if (dot > 3) {
                            dot = 0
                        }
                    }else{
                        // The first accurate fix stops updates, as a mock one does. break keeps a
                        // batched result from calling sendLocation more than once.
                        mFuseLocation.removeLocationUpdates(locationCallback)
                        break
                    }
                }
            }
        }
        // Callbacks are delivered on the calling thread's looper, and every call here comes from
        // onCreate, a click listener or the snackbar action, so the callback can touch views
        // directly.
        mFuseLocation.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * Reads the token and employee id from the session, where the id must parse as an Int or this
     * throws. It then sends the current coordinates to getTimeLokasi and handles the reply for
     * either action.
     */
    private fun sendLocation(pb: ProgressBar, action: String) {
        val token = sp!!.getValueString(getString(R.string.sp_token))!!
        val id = Integer.parseInt(sp!!.getValueString(getString(R.string.sp_id))!!)
        services.getTimeLokasi(token, id, latitude, longitude)
            .enqueue(object : Callback<AbsenModel?> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<AbsenModel?>, data: Response<AbsenModel?>) {
                    val response = data.body()
                    cal = Calendar.getInstance()
                    // The reply's timestamp must match this pattern exactly; sdf.parse throws on
                    // any other shape.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    if (response != null) {
                        pb.visibility = ProgressBar.GONE
                        val common = Common()
                        val timeDate = response.data.timestamp
                        val myDate = sdf.parse(timeDate)
                        cal!!.time = myDate
                        // The screen is updated only when common.logout returns true for the
                        // reply's code; otherwise this callback just clears the status label.
                        if (common.logout(response.code, ctx)) {
                            // The clock is resynced to server time on every reply. A timestamp
                            // ending in 07:45:03 sets 7, 45 and 3, and the next tick shows
                            // "07:45:04". For an "absen" reply the running clock carries on from
                            // these new values.
                            jam = cal!![Calendar.HOUR_OF_DAY]
                            menit = cal!![Calendar.MINUTE]
                            detik = cal!![Calendar.SECOND]
                            txtHari!!.text = response.data.hari
                            txtTanggal!!.text = response.data.tanggal
                            // A false status blocks both buttons and offers only a button that
                            // closes the screen, whichever action was running.
                            if (!response.status) {
                                val alertbox = AlertDialog.Builder(ctx)
                                btnCheckIn!!.isEnabled = false
                                btnCheckOut!!.isEnabled = false
                                alertbox.setTitle("Informasi")
                                alertbox.setMessage(response.message)
                                alertbox.setPositiveButton("Tutup") { _, _ -> finish() }
                                val alertDialog = alertbox.create()
                                alertDialog.show()
                            } else {
                                if (action == "init") {

                                    // if emp can make presensi
                                    txtLokasi!!.text = response.data.lokasi
                                    // A new Handler is created on each init response, and the
                                    // clock starts at once with no delay. An earlier clock's tick
                                    // is removed first, so only one runs.
                                    handler?.removeCallbacks(runnable)
                                    handler = Handler()
                                    if (handler != null) {
                                        handler!!.postDelayed(runnable, 0)
                                    }
                                    setButtonStatus(isCekin)
                                } else {
                                    // An "absen" reply that passed every check goes straight to
                                    // the face scan.
                                    scanWajahActivity()
                                }
                            }
                        }
                    } else {
                        // A null body re-enables the buttons so the user can tap again.
                        setButtonEnabled()
                        Toast.makeText(
                            applicationContext,
                            "No respon accepted. Server Maintenance",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Cleared after every reply, whether or not a body arrived.
                    labelStatus?.text = ""
                }

                // A failed request re-enables the buttons, shows the error through Common and
                // hides the progress bar.
                override fun onFailure(call: Call<AbsenModel?>, t: Throwable) {
                    setButtonEnabled()
                    cmn.showErrMessage(this@AbsenActivity, t)
                    pb.visibility = ProgressBar.GONE
                    labelStatus?.text = ""
                }
            })
    } // end sendLocation

    /**
     * Uploads one attendance record as multipart parts built from the photo file, the session id,
     * type, timeAbsensi and coordinates. If either coordinate is 0.0 no request is sent; a
     * snackbar offers Refresh, which reruns countStart("init"). The message argument is the text
     * shown on success, not the server's message.
     */
    @SuppressLint("SetTextI18n")
    private fun sendCeklog(message: String, filename: String) {
        val alertbox = AlertDialog.Builder(ctx)
        // The path is mPath followed directly by the filename and ".jpg", so mPath must already
        // end with a separator.
        val file = File(CtrRecognizer.mPath + filename + ".jpg")
        val requestBody: RequestBody =
            RequestBody.create("multipart/form-file".toMediaTypeOrNull(), file)
        val fileToUpload = MultipartBody.Part.createFormData(
            "foto",
            "$filename.jpg", requestBody
        )
        sp = SessionManager(applicationContext)
        val token = sp!!.getValueString(getString(R.string.sp_token))!!
        val empid = sp!!.getValueString(getString(R.string.sp_id))
        val idnya =
            RequestBody.create("text/plain".toMediaTypeOrNull(), Integer.parseInt(empid!!).toString())
        val typenya: RequestBody =
            RequestBody.create("text/plain".toMediaTypeOrNull(), if (isCekin) "0" else "1")
        val waktu = RequestBody.create("text/plain".toMediaTypeOrNull(), timeAbsensi)
        val lat = RequestBody.create("text/plain".toMediaTypeOrNull(), latitude.toString())
        val lonx = RequestBody.create("text/plain".toMediaTypeOrNull(), longitude.toString())
        // Shown before the coordinate check so both branches can hide it.
        val dialogWaiting = LoadingDialogCustom(this)
        dialogWaiting.showDialog()
        if (latitude == 0.0 || longitude == 0.0) {
            val mSnackbar = Snackbar.make(
                findViewById(android.R.id.content),
                "Lokasi GPS tidak ditemukan klik refresh, untuk melakukan absen kembali",
                Snackbar.LENGTH_INDEFINITE
            )
            mSnackbar.setAction("Refresh") {
                countStart("init")
                mSnackbar.dismiss()
            }
            mSnackbar.show()
            dialogWaiting.hideDialog()
        } else {
            // A null versionName makes the version!! below throw before any request is sent.
            val version = packageManager.getPackageInfo(packageName, 0).versionName
            services.presensi(
                token,
                version!!,
                idnya,
                waktu,
                lat,
                lonx,
                typenya,
                fileToUpload
            )
                .enqueue(object : Callback<HomeModel?> {
                    override fun onResponse(
                        call: Call<HomeModel?>,
                        data: Response<HomeModel?>
                    ) {
                        val response = data.body()
                        if (response != null) {
                            val common = Common()
                            // An empty server message falls back to a fixed text; this local msg
                            // hides the field of the same name.
                            val msg = if (response.message.isEmpty()) {
                                "Presensi gagal, server error"
                            } else {
                                response.message
                            }
                            // When common.logout returns false the screen simply finishes.
                            if (common.logout(response.code, ctx)) {
                                if (!response.status) {
                                    alertbox.setTitle("Warning")
                                    alertbox.setMessage(msg)
                                    alertbox.setPositiveButton("Tutup") { _, _ ->
                                        Log.d("msg_absen", response.message)
                                    }
                                    val alertDialog = alertbox.create()
                                    val window = alertDialog?.window
                                    val wlp = window?.attributes
                                    wlp?.windowAnimations = R.style.DialogAnimationHorizontal
                                    // The reply can arrive after the activity has begun closing,
                                    // so the dialog is shown only while it is still alive.
                                    if (!isFinishing && !isDestroyed) {
                                        alertDialog.show()
                                    }
                                } else {

                                    // custom dialog
                                    val customLayout = findViewById<ViewGroup>(android.R.id.content)
                                    val dialogContent =
                                        LayoutInflater.from(this@AbsenActivity)
                                            .inflate(R.layout.dialog_info, customLayout, false)

                                    // Inisialisasi komponen dalam layout
                                    val btnClose = dialogContent.findViewById<Button>(R.id.btn_lanjut)
                                    val isiMessage = dialogContent.findViewById<TextView>(R.id.dialog_info_message)
                                    val gambar = dialogContent.findViewById<ImageView>(R.id.dialog_info_gambar)

                                    // Set teks pesan
                                    isiMessage.text = message

                                    // Set gambar
                                    if (file.exists()) {
                                        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                                        gambar.setImageBitmap(bitmap)
                                    } else {
                                        gambar.setImageResource(R.drawable.employee_illustration) // Gambar default
                                        Log.e("ImageView", "File tidak ditemukan: ${file.absolutePath}")
                                    }

                                    // Buat AlertDialog
                                    val dialogBuilder = AlertDialog.Builder(this@AbsenActivity)
                                    dialogBuilder.setView(dialogContent)
                                    // Not cancelable, so the close button is the only way out and
                                    // its cleanup always runs.
                                    dialogBuilder.setCancelable(false)

                                    val alertDialog = dialogBuilder.create()
                                    val window = alertDialog?.window
                                    val wlp = window?.attributes
                                    wlp?.windowAnimations = R.style.DialogAnimationVertical

                                    // Tombol menutup dialog, menghapus foto dan menutup activity
                                    btnClose.setOnClickListener {
                                        val result = Intent()
                                        setResult(RESULT_OK, result)
                                        alertDialog.dismiss()
                                        file.delete()
                                        finish()
                                    }

                                    // Tampilkan dialog jika aktivitas tidak sedang berhenti
                                    if (!isFinishing && !isDestroyed) {
                                        alertDialog.show()
                                    }

                                }
                            } else {
                                finish()
                            }
                        }
                        // Hides the loading dialog after any reply, including one with a null
                        // body.
                        dialogWaiting.hideDialog()
                    }

                    // A failed upload keeps the photo and the screen open, logs the error and
                    // shows it through Common.
                    override fun onFailure(call: Call<HomeModel?>, t: Throwable) {
                        Log.e("error absen ", "Error failure : " + t.message)
                        cmn.showErrMessage(this@AbsenActivity, t)
                        dialogWaiting.hideDialog()
                    }
                })
        }
    } // end sendCeklog method

    /**
     * Passes type, msg and SCAN_PAGE to the camera activity and stops location updates first, so
     * no further fixes arrive while it is open.
     */
    private fun scanWajahActivity() {
        val intent = Intent(this, CameraAbsenActivity::class.java)
        intent.putExtra(TITLE_CEKLOG, type)
        intent.putExtra(MSG_CEKLOG, msg)
        intent.putExtra(CameraAbsenActivity.FROM_PAGE, CameraAbsenActivity.SCAN_PAGE)
        mFuseLocation.removeLocationUpdates(locationCallback)
        startActivityForResult(intent, REQUEST_CODE_ABSEN)
    }

    /**
     * Reports the coordinates and type to rekamFakeUser and only logs the outcome. The warning
     * dialog is built and shown without waiting for that reply, and its button closes the screen.
     */
    private fun fakeDialog() {
        val token = sp!!.getValueString("SP_TOKEN")!!
        val id = Integer.parseInt(sp!!.getValueString("SP_ID")!!)
        // Local type, which hides the field: 1 when isCekin is false and 0 when true.
        val type = if (!isCekin) 1 else 0
        services.rekamFakeUser(token, id, latitude, longitude, type)
            .enqueue(object : Callback<com.bellavia.indramayukab.models.Response?> {
                override fun onResponse(
                    call: Call<com.bellavia.indramayukab.models.Response?>,
                    data: Response<com.bellavia.indramayukab.models.Response?>
                ) {
                    Log.d(TAG, "Fake User behasil disimpan")
                }

                override fun onFailure(call: Call<com.bellavia.indramayukab.models.Response?>, t: Throwable) {
                    Log.e(TAG, "Err Simpan Fake User : " + t.message)
                }
            })
        val alertbox = AlertDialog.Builder(this)
        alertbox.setTitle("Warning")
        alertbox.setMessage("Absen tidak diperbolehkan. Anda terdeteksi menggunakan FAKE GPS Lokasi.\nAktivitas Anda telah direkam")
        alertbox.setPositiveButton("Tutup") { _, _ -> finish() }
        if (!isFinishing && !isDestroyed) {
            alertbox.show()
        }
    }

    /**
     * Re-enables the buttons for any returned result before checking it. Only RESULT_OK for
     * REQUEST_CODE_ABSEN goes further, and a null data intent then throws at isSend!!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setButtonEnabled()
        if (requestCode == REQUEST_CODE_ABSEN) {
            if (resultCode == RESULT_OK) {
                val isSend = data?.getBooleanExtra(CameraAbsenActivity.RESULT_SCAN, false)
                val title = data?.getStringExtra(TITLE_CEKLOG)
                val msg = data?.getStringExtra(MSG_CEKLOG)
                // Kotlin turns a null extra into the text "null", so a missing filename still
                // yields a string.
                val filename = data?.getStringExtra("filename").toString()
                // Captured before sendCeklog builds its parts, so the upload carries the clock
                // value at this moment.
                timeAbsensi = lblWaktu!!.text.toString()
                if (isSend!!) {
                    sendCeklog(
                        "Anda berhasil melakukan $title\npukul $timeAbsensi, foto presensi telah tersimpan di server BKPSDM",
                        filename
                    )
                } else {
                    Toast.makeText(
                        ctx,
                        "Scan Tidak Berhasil.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    } // end onActivityResult Method

    /**
     * Location cleanup is guarded so this works even when the GPS-off path never created them;
     * removing runnable stops the clock.
     */
    override fun onDestroy() {
        // location updates are only requested once GPS was found enabled
        if (this::mFuseLocation.isInitialized && this::locationCallback.isInitialized) {
            mFuseLocation.removeLocationUpdates(locationCallback)
        }
        handler?.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * Keys for the title and message extras; onActivityResult reads the same keys back from the
     * returned intent.
     */
    companion object {
        var TITLE_CEKLOG: String = "title_ceklog"
        var MSG_CEKLOG: String = "msg_ceklog"
    }
}
