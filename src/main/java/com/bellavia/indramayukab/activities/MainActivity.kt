/*
 * Hosts the app's main screen. It sends logged-out users to LoginActivity, lets the bottom
 * navigation swap four fragments into R.id.content, and prompts for updates when the server
 * reports a newer version. In onCreate it requests permissions and builds CtrRecognizer,
 * FaceNetModel and FileReader. It then launches a storage-permission request whose result scans
 * CtrRecognizer.mPath for JPEGs, decodes each at reduced size, labels it with the session name,
 * and hands the list to FileReader. fileReaderCallback stores the resulting embeddings in
 * Helper.facesModel. sp is assigned only in checkLoginStatus, and both the permission result and
 * the update dialog read it.
 */
package com.bellavia.indramayukab.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.activities.tensorflow.FileReader
import com.bellavia.indramayukab.activities.tensorflow.model.FaceNetModel
import com.bellavia.indramayukab.activities.tensorflow.model.ModelInfo
import com.bellavia.indramayukab.activities.tensorflow.model.Models
import com.bellavia.indramayukab.fragments.DashboardFragment
import com.bellavia.indramayukab.fragments.LogFragment
import com.bellavia.indramayukab.fragments.PetaFragment
import com.bellavia.indramayukab.fragments.ProfilFragment
import com.bellavia.indramayukab.models.cekVersionModel
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.ManagePermisions
import com.bellavia.indramayukab.services.Service
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.Helper
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    private val TAG = "MainActivity"
    /**
     * Built when the activity is constructed; only checkVersion uses it.
     */
    private var services: Service = DataRepository.create()
    private lateinit var sp: SessionManager
    private lateinit var managePermisions: ManagePermisions
    /**
     * The same code is given to ManagePermisions and matched again in onRequestPermissionsResult,
     * so both must stay in sync.
     */
    private var permissionRequestCode = 123

    // FaceNet Model, CtrRecognizer & FileReader
    private val modelInfo: ModelInfo = Models.FACENET
    /**
     * Both flags are passed unchanged to the FaceNetModel constructor in onCreate.
     */
    private var useGpu: Boolean = false
    private val useXNNPack: Boolean = true
    private lateinit var faceNetModel: FaceNetModel
    private lateinit var fileReader: FileReader
    /**
     * Only its mPath is read here, as the folder scanned for face images.
     */
    private lateinit var faceRecognation: CtrRecognizer

    /**
     * switchFragment reads these flags and resetActiveStates rewrites them, so at most one is true
     * after a switch.
     */
    private var isDashActive = false
    private var isLogActive = false
    private var isMapActive = false
    private var isProfilActive = false


    // Override functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        managePermisions = ManagePermisions(this, permissionRequestCode)
        // Requests runtime permissions. The outcome comes back in onRequestPermissionsResult,
        // where it is only logged.
        managePermisions.checkPermission()

        this.setupUI()

        // Init Face Recognation
        faceRecognation = CtrRecognizer(this)

        // FileReader wraps this model, so the model must be created first.
        faceNetModel = FaceNetModel(this, modelInfo, useGpu, useXNNPack)
        fileReader = FileReader(faceNetModel)
        // The scan starts here, before checkLoginStatus, and runs from the launcher's result
        // callback.
        launchChooseDirectoryIntent()

        this.checkLoginStatus()
        // checkLoginStatus may have called finish(); this guard keeps a dashboard from being
        // committed to a closing activity.
        if (!isFinishing) this.setDefaultFragment()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the version check repeats each time the activity becomes visible
        // again.
        this.checkVersion()
    }

    /**
     * Decodes the image downsampled to roughly 800x600
     * */
    @Throws(IOException::class)
    private fun getFixedBitmap(imageFileUri: Uri): Bitmap {
        // Two passes over the same URI. The first reads only the dimensions, and the second
        // decodes with the computed sample size. Example: a 3264x2448 photo gets inSampleSize 4
        // and decodes at 816x612.
        val boundsStream = contentResolver.openInputStream(imageFileUri)
            ?: throw IllegalArgumentException("Unable to open input stream for URI: $imageFileUri")
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(boundsStream, null, options)
        boundsStream.close()

        options.inSampleSize = calculateInSampleSize(options, 800, 600)
        options.inJustDecodeBounds = false

        // A fresh stream is opened because the first one was consumed by the bounds pass.
        // decodeStream returns null for undecodable data, and that null is thrown below.
        val imageBitmap = contentResolver.openInputStream(imageFileUri)?.let { stream ->
            val decoded = BitmapFactory.decodeStream(stream, null, options)
            stream.close()
            decoded
        }

        return imageBitmap
            ?: throw IllegalArgumentException("Unable to open input stream for URI: $imageFileUri")
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * which ActivityResult APIs require. The callback ignores isGranted and always attempts the
     * scan.
     */
    private val directoryAccessLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            val dir = File(faceRecognation.mPath)
            // listFiles returns null when the path is not a readable directory. The null case and
            // an empty array both fall through to the "No images found" message, and the extension
            // match ignores case.
            dir.listFiles { _, name -> name!!.endsWith(CtrRecognizer.extJpg, ignoreCase = true) }?.takeIf { it.isNotEmpty() }
                ?.let { files ->
                    val nama = sp.getValueString(getString(R.string.sp_nama)) ?: ""
                    // A file that fails to open or decode is logged and dropped, so one bad file
                    // does not stop the rest.
                    val images = files.mapNotNull { file ->
                        try {
                            val uri = Uri.fromFile(file)
                            val bitmap = getFixedBitmap(uri)
                            Pair(nama, bitmap)
                        } catch (e: Exception) {
                            println("Error processing file: ${file.path}, error: $e")
                            null
                        }
                    }
                    if (images.isNotEmpty()) {
                        // Results arrive through fileReaderCallback rather than as a return value.
                        fileReader.run(images as ArrayList<Pair<String, Bitmap>>, fileReaderCallback)
                        println("Detecting faces in ${images.size} images ...")
                    } else {
                        println("No valid images found after processing.")
                    }
                } ?: println("No images found in directory.")
        }

    private val fileReaderCallback = object : FileReader.ProcessCallback {
        override fun onProcessCompleted(data: ArrayList<Pair<String, FloatArray>>, numImagesWithNoFaces: Int) {
            // Replaces any earlier embeddings with this run's results. numImagesWithNoFaces is not
            // used.
            Helper.facesModel = data
            // Checks the lateinit field itself. If it is not set, the directory scan is requested
            // again.
            if (this@MainActivity::faceNetModel.isInitialized) {
                println("FaceNet model initialized successfully.")
            } else {
                println("Failed to initialize FaceNet model.")
                launchChooseDirectoryIntent()
            }
        }
    }



    private fun setupUI() {
        val toolbar = findViewById<Toolbar>(R.id.mainToolbar)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)

        setSupportActionBar(toolbar)
        // All tab changes go through mOnNavigationItemSelectedListener and switchFragment.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    private fun checkLoginStatus() {
        // This is where sp is first assigned. The update dialog and the directory scan both read
        // it afterwards.
        sp  = SessionManager(this)
        Log.d(TAG, sp.getValueBoolean("SP_ISLOGIN").toString())
        // The !! throws if the stored flag comes back null. This activity finishes here, so no
        // dashboard is set up without a session.
        if(!sp.getValueBoolean("SP_ISLOGIN")!!) {
            val loginintent = Intent(this, LoginActivity::class.java)
            // Clearing the task means back cannot return to this activity from login.
            loginintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(loginintent)
            finish()
        }
    }

    private fun setDefaultFragment() {
        val defaultFragment = DashboardFragment()
        isDashActive = true
        // The dashboard flag is set by hand here, so reselecting the dashboard tab is ignored from
        // the start.
        addFragment(defaultFragment, defaultFragment.javaClass.simpleName)
    }

    private fun checkVersion() {
        // The installed versionName is sent to the server, which decides whether an update is
        // needed.
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        val currentVersion = pInfo.versionName

        services.cekversion(currentVersion).enqueue(object : Callback<cekVersionModel> {
            override fun onResponse(
                call: Call<cekVersionModel>,
                response: Response<cekVersionModel>
            ) {
                val res = response.body()

                // A null body, such as from an error response, and status == true both mean no
                // prompt is shown.
                if (res == null || res.status) return

                // Saved globally so other screens can react to a mandatory update.
                Helper.harusUpdate = res.harusupdate
                showUpdateDialog(res)
            }

            override fun onFailure(call: Call<cekVersionModel>, t: Throwable) {
                Log.e(TAG, "Error cekversion: " + t.message)
            }
        })
    }

    private fun showUpdateDialog(bd: cekVersionModel) {
        val dialog = AlertDialog.Builder(this)

        dialog.apply {
            setTitle("Warning")
            setMessage(bd.message)
            setCancelable(false)
            // Tries the Play Store app first. If no activity handles the market URI, startActivity
            // throws and the web URL is opened instead.
            setNeutralButton("Update Sekarang") { _, _ ->
                val appPackageName = packageName
                val myIntent = Intent(Intent.ACTION_VIEW)
                try {
                    myIntent.data = Uri.parse("market://details?id=$appPackageName")
                    startActivity(myIntent)
                } catch (anfe: Exception) {
                    myIntent.data =
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    startActivity(myIntent)
                }
            }
            // Only optional updates get the hide checkbox and the Tutup button. A mandatory dialog
            // is not cancelable and offers only the update button.
            if (!bd.harusupdate) {
                addMinorUpdateOption(this)
            }
        }

        val finalDialog = dialog.create()
        finalDialog.window?.attributes?.windowAnimations = R.style.DialogAnimationFade

        // Show the dialog if necessary
        if (sp.getValueBoolean(getString(R.string.sp_stshideupdateconfirm))!! && !bd.harusupdate) return
        finalDialog.show()
    }

    private fun addMinorUpdateOption(dialog: AlertDialog.Builder) {
        val checkBox = CheckBox(applicationContext)
        val linearLayout = LinearLayout(applicationContext).apply {
            setPadding(5, 0, 0, 0)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayout.VERTICAL
        }
        // The checkbox value is saved only when Tutup is pressed, and the check in
        // showUpdateDialog reads it on later starts.
        checkBox.text = "Sembunyikan dialog untuk pemberitahuan update minor selanjutnya"
        linearLayout.addView(checkBox)
        dialog.setView(linearLayout)
        dialog.setPositiveButton("Tutup") { _, _ ->
            sp.save(getString(R.string.sp_stshideupdateconfirm), checkBox.isChecked)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only logs the outcome and starts no work; the image scan is driven by
            // directoryAccessLauncher instead.
            if (managePermisions.processPermissionsResult(requestCode, grantResults)) {
                Log.i(TAG, "Permission has been granted by user")
            } else {
                Log.i(TAG, "Permission has been denied by user")
            }
        }
    }

    // Helper
    private fun launchChooseDirectoryIntent() {
        // READ_EXTERNAL_STORAGE is requested through the launcher, so its callback runs whether
        // access is granted or denied.
        directoryAccessLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height: Int, width: Int) = options.outHeight to options.outWidth
        var inSampleSize = 1

        // Images already within 800x600 keep a sample size of 1 and are never upscaled.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Doubles while both halved sides, divided by the current size, stay at least the
            // requested size. The result is a power of two, and the decoded image stays at least
            // half the requested size on each side.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    // Bottom Navigation
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        return@OnNavigationItemSelectedListener when (item.itemId) {
            R.id.navigation_dashboard -> this.switchFragment(DashboardFragment(), isDashActive)
            R.id.navigation_log -> this.switchFragment(LogFragment(), isLogActive, true, getString(R.string.title_log))
            R.id.navigation_map -> this.switchFragment(PetaFragment(), isMapActive)
            R.id.navigation_profile -> this.switchFragment(ProfilFragment(), isProfilActive,true, getString(R.string.title_profile))
            else -> false
        }
    }

    /**
     * Does nothing and returns false when the tab is already active. Web-view tabs show the action
     * bar with their title, and the others hide it.
     */
    private fun switchFragment(fragment: Fragment, isActive: Boolean, isWebview: Boolean = false, title: String? = null): Boolean {
        if (!isActive) {
            supportActionBar?.apply {
                if (isWebview) {
                    show()
                    setTitle(title)
                } else {
                    hide()
                }
            }
            addFragment(fragment, fragment.javaClass.simpleName)
            resetActiveStates(fragment)
            return true
        }
        return false
    }

    private fun resetActiveStates(activeFragment: Fragment) {
        // Exactly one flag ends up true, matching the fragment just added.
        isDashActive = activeFragment is DashboardFragment
        isLogActive = activeFragment is LogFragment
        isMapActive = activeFragment is PetaFragment
        isProfilActive = activeFragment is ProfilFragment
    }

    /**
     * replace swaps out whatever fragment is in R.id.content, so at most one of these fragments is
     * shown at a time.
     */
    private fun addFragment(frag: Fragment,tag: String) = supportFragmentManager
        .beginTransaction()
        .replace(R.id.content, frag, tag)
        .commit()

    /**
     * The first press shows a toast and arms the flag, and a second press within 2000 ms exits.
     * After that window the posted runnable disarms the flag.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            finish()
            return
        }

        doubleBackToExitPressedOnce = true
        Toast.makeText(this,"Please click back again to exit", Toast.LENGTH_SHORT).show()
        Handler().postDelayed(Runnable {
            doubleBackToExitPressedOnce=false
        }, 2000)
    }
    /**
     * Declared after onBackPressed but initialized when the activity is constructed, so the flag
     * starts as false.
     */
    private var doubleBackToExitPressedOnce = false
}
