/*
 * Settings screen for managing the user's recorded face data: it launches a camera capture, a test
 * scan, or a server-confirmed deletion. After a successful capture, every image listed by
 * faceRecognation is base64-encoded, serialised into a JSON array and uploaded together with the
 * session token and employee id. setMenuVisibility switches between the record and delete/test
 * controls depending on cekDataRekamWajah. When face data exists, it also requests storage
 * permission. The permission callback decodes the stored JPGs into downsampled bitmaps and hands
 * them to FileReader, whose callback stores the resulting pairs in Helper.facesModel. onCreate
 * must create faceRecognation, faceNetModel, fileReader, the buttons and sp before it calls
 * setMenuVisibility, because that method reads all of them.
 */
package com.bellavia.indramayukab.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.activities.tensorflow.FileReader
import com.bellavia.indramayukab.activities.tensorflow.model.FaceNetModel
import com.bellavia.indramayukab.activities.tensorflow.model.Models
import com.bellavia.indramayukab.models.Response
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.Service
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.Helper
import com.bellavia.indramayukab.util.LoadingDialogCustom
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.GsonBuilder

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException

class PengaturanActivity : AppCompatActivity() {

    companion object {
        val TAG = "PengaturanActivity::"
    }
    /**
     * Recognizer that the screen queries for existing face data, the list of scanned images,
     * deletion and the image directory path.
     */
    lateinit var faceRecognation: CtrRecognizer
    private lateinit var btnRekam : TextView
    private lateinit var btnDelete : TextView
    private lateinit var btnTes : TextView
    /**
     * Request codes that onActivityResult uses to tell a capture result (1) apart from a test-scan
     * result (2).
     */
    private var REQUEST_CODE_SCAN = 1
    private var REQUEST_CODE_TES = 2
    private var sp: SessionManager? = null
    private var services: Service = DataRepository.create()
    /**
     * Explicit activity reference for the anonymous Retrofit callbacks, where a plain this would
     * refer to the callback object.
     */
    val thisContext : PengaturanActivity = this
    val cmn : Common = Common()
    private lateinit var fileReader: FileReader
    private var faceNetModel: FaceNetModel? = null
    /**
     * Model settings passed unchanged to the FaceNetModel constructor in onCreate: GPU off,
     * XNNPack on.
     */
    private val modelInfo = Models.FACENET
    private var useGpu = false
    private val useXNNPack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pengaturan)

        val toolbar = findViewById<Toolbar>(R.id.mainToolbar)
        setSupportActionBar(toolbar)
        var actionbar = supportActionBar
        actionbar?.title = "Pengaturan"
        actionbar?.setDisplayShowHomeEnabled(true)
        actionbar?.setDisplayHomeAsUpEnabled(true)
        actionbar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        //region Komponen
        faceRecognation = CtrRecognizer(this)
        // The model is built before fileReader because FileReader takes it as a constructor
        // argument. The !! assumes the constructor returned normally.
        faceNetModel = FaceNetModel(this, modelInfo, useGpu, useXNNPack)
        fileReader = FileReader(faceNetModel!!)
        var spinKitView : SpinKitView  = findViewById(R.id.spin_kit)
        btnRekam    = findViewById(R.id.setting_rekam_wajah)
        btnTes      = findViewById(R.id.tes_rekam_wajah)
        btnDelete   = findViewById(R.id.delete_rekam_wajah)
        sp = SessionManager(this)
        // Runs last in this block because it reads faceRecognation, btnDelete, btnRekam and,
        // through launchChooseDirectoryIntent, fileReader and sp.
        setMenuVisibility()

        btnRekam.setOnClickListener {
            spinKitView.visibility = View.VISIBLE
            // The spinner stays visible for 500 ms, then the capture activity starts and the
            // spinner is hidden in the same posted block.
            Handler().postDelayed({
                var scanIntent = Intent(this, CameraScanActivity::class.java)
                startActivityForResult(scanIntent, REQUEST_CODE_SCAN)
                spinKitView.visibility = View.GONE
            },500)
        }

        btnTes.setOnClickListener {
            spinKitView.visibility = View.VISIBLE
            // The button stays disabled until onActivityResult re-enables it, so repeated taps
            // cannot start several test scans.
            btnTes.isEnabled = false
            Handler().postDelayed({
                var tesIntent = Intent(this, CameraAbsenActivity::class.java)
                // The FROM_PAGE extra set to TES_PAGE tells CameraAbsenActivity that it was opened
                // as a test scan.
                tesIntent.putExtra(CameraAbsenActivity.FROM_PAGE, CameraAbsenActivity.TES_PAGE)
                startActivityForResult(tesIntent, REQUEST_CODE_TES)
                spinKitView.visibility = View.GONE
            },500)
        }

        btnDelete.setOnClickListener {
            sp = SessionManager(this)
            // Both !! calls and toInt throw immediately if the session has no token or a
            // non-numeric id. In that case no dialog is shown.
            val token = sp!!.getValueString("SP_TOKEN")!!
            val id_karyawan = sp!!.getValueString("SP_ID")!!.toInt()
            var builder = AlertDialog.Builder(this)
            var progress = LoadingDialogCustom(thisContext)
            builder.setTitle("Konfirmasi ")
            builder.setMessage("Apakah anda akan menghapus data rekam wajah ?")
            builder.setPositiveButton("Ya"){dialog, which ->
                progress.showDialog()
                // Local data is deleted only after this server call reports status true. A false
                // status leaves the files in place and shows the server's message instead.
                var srv = services.isRekam(token,id_karyawan)
                srv.enqueue(object : Callback<Response> {
                    override fun onResponse(
                        call: Call<Response>,
                        response: retrofit2.Response<Response>
                    ) {
                        // A missing body is turned into an HttpException and routed to onFailure,
                        // so the progress dialog is still hidden on that path.
                        var result = response.body() ?: return onFailure(call, HttpException(response))
                        if (result.status == true) {
                            faceRecognation.deleteRekamWajah()
                            Toast.makeText(thisContext, "Rekam Wajah dihapus",
                                Toast.LENGTH_LONG).show()
                            // Refreshes the controls after deletion so that the record button
                            // reappears once cekDataRekamWajah reports no data.
                            setMenuVisibility()
                        } else {
                            var builder = AlertDialog.Builder(thisContext)
                            builder.setTitle("Pemberitahuan")
                            builder.setMessage(result.message)
                            builder.setNeutralButton("Tutup") { dialogInterface, which ->
                            }
                            builder.create()
                            builder.show()
                        }
                        progress.hideDialog()
                    }
                    override fun onFailure(call: Call<Response>, t: Throwable) {
                        cmn.showErrMessage(this@PengaturanActivity,t)
                        progress.hideDialog()
                    }

                })
            }
            builder.setNegativeButton("Tidak"){dialog, which ->
            }
            builder.create().show()
                 }
        //endregion
    }

    override  fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-enabled for every returning request, matching the disable done in the test button's
        // listener.
        btnTes.isEnabled = true
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK){
            // Both request codes read the boolean under CameraAbsenActivity.RESULT_SCAN,
            // defaulting to false. A null data Intent with RESULT_OK would throw at the !!.
            var result = data!!.getBooleanExtra(CameraAbsenActivity.RESULT_SCAN,false)
            if (result == true) {
                Toast.makeText(this, "Rekam Wajah Berhasil.", Toast.LENGTH_SHORT).show()
                // The upload starts only after a successful capture. setMenuVisibility then runs
                // whatever the result was.
                uploadFace()
            }else{
                Toast.makeText(this, "Rekam Wajah Gagal.", Toast.LENGTH_SHORT).show()
            }
            setMenuVisibility()
        }else if (requestCode == REQUEST_CODE_TES && resultCode == RESULT_OK){
            var result = data!!.getBooleanExtra(CameraAbsenActivity.RESULT_SCAN,false)
            if (result == true) {
                Toast.makeText(this, "Scan Berhasil.", Toast.LENGTH_LONG).show()
            }else{
                Toast.makeText(this, "Scan Tidak Berhasil.", Toast.LENGTH_LONG).show()
            }
        }
    }


    private fun uploadFace(){
        sp =  SessionManager(this)
        //Upload image ke server
        var progress = LoadingDialogCustom(thisContext)
        Toast.makeText(this, "Upload wajah...", Toast.LENGTH_LONG).show()
        progress.showDialog()
        progress.setText("Upload Data Rekam Wajah...")
        //set parameter post
        var token = sp!!.getValueString(getString(R.string.sp_token))!!
        var id_karyawan = sp!!.getValueString(getString(R.string.sp_id))!!.toInt()
        //ambil file gambar

        var list_image_base64 = arrayListOf<String>()
        // Each listed file is encoded in list order. The upload body is the Gson JSON array of
        // those base64 strings, pretty-printed.
        var lst_file = faceRecognation.listImageScan()
        for (item in lst_file){
            var base64 = cmn.encodeImage(item.absolutePath)
            list_image_base64.add(base64)
        }
        val gson = GsonBuilder().setPrettyPrinting().create()
        var jsonstring = gson.toJson(list_image_base64)
        //Upload ke server
        val sessionManager = SessionManager(thisContext)
        var srv = services.uploadScanFace(token,id_karyawan,jsonstring)
        srv.enqueue(object : Callback<Response> {
            override fun onResponse(
                call: Call<Response>,
                response: retrofit2.Response<Response>
            ) {
                var result = response.body() ?: return onFailure(call, HttpException(response))
                if (result.status == true) {
                    Toast.makeText(thisContext, result.message, Toast.LENGTH_SHORT).show()
                    //tandai sharepreference menandakan data rekam wajah berhasil diupload
                    sessionManager.save(getString(R.string.sp_facemap), true)
                } else {
                    var builder = AlertDialog.Builder(thisContext)
                    builder.setTitle("Pemberitahuan")
                    builder.setMessage(result.message)
                    builder.setNeutralButton("Tutup") { dialogInterface, which ->
                    }
                    builder.create()
                    builder.show()
                }
                progress.hideDialog()
            }
            override fun onFailure(call: Call<Response>, t: Throwable) {
                cmn.showErrMessage(this@PengaturanActivity,t)
                progress.hideDialog()
            }

        })
    }


    fun setMenuVisibility(){
        // Calls launchChooseDirectoryIntent whenever this reports true, so onCreate, a finished
        // capture and a deletion can each trigger a permission request and a reload of the face
        // models.
        var cekData = faceRecognation.cekDataRekamWajah()
        var layout_tes = findViewById<LinearLayout>(R.id.layout_tes)
        if (cekData== true){
            btnDelete.visibility    = View.VISIBLE
            btnRekam.visibility     = View.GONE
            layout_tes.visibility = View.VISIBLE
            launchChooseDirectoryIntent()

        }else{
            btnDelete.visibility    = View.GONE
            btnRekam.visibility     = View.VISIBLE
            layout_tes.visibility = View.GONE
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the dimensions, and the second decodes with
     * the computed sample size. The stream is opened twice because the first decode consumes it.
     */
    private fun getFixedBitmap(imageFileUri: Uri): Bitmap {
        val input = contentResolver.openInputStream(imageFileUri)
            ?: throw IllegalArgumentException("Unable to open input stream for URI: $imageFileUri")
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(input, null, options)
        input.close()
        val requiredWidth = 800
        val requiredHeight = 600
        options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight)
        options.inJustDecodeBounds = false
        val input2 = contentResolver.openInputStream(imageFileUri)
            ?: throw IllegalArgumentException("Unable to open input stream for URI: $imageFileUri")
        val bitmap = BitmapFactory.decodeStream(input2, null, options)
        input2.close()
        // A null from the second decode is reported with the same IllegalArgumentException as a
        // failed open. The directory callback catches it and skips that file.
        return bitmap
            ?: throw IllegalArgumentException("Unable to open input stream for URI: $imageFileUri")
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the target.
     * For 3200x2400 against 800x600, the halves are 1600 and 1200: the loop doubles 1 to 2, then
     * to 4, then stops because 1200/4=300 is below 600. The result is 4, which gives an 800x600
     * bitmap. An image of 1000x700 enters the branch but keeps 1, since 350 is already under 600.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, requiredWidth: Int, requiredHeight: Int): Int {
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth
        var inSampleSize = 1
        if (imageHeight > requiredHeight || imageWidth > requiredWidth) {
            val halfHeight = imageHeight / 2
            val halfWidth = imageWidth / 2

            while (halfHeight / inSampleSize >= requiredHeight && halfWidth / inSampleSize >= requiredWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    //the callback which is called once FileReader is completed
    private val fileReaderCallback = object : FileReader.ProcessCallback {
        // Stores the processed name and embedding pairs globally in Helper.facesModel, replacing
        // any previous list, whichever branch follows.
        override fun onProcessCompleted(data: ArrayList<Pair<String, FloatArray>>, numImagesWithNoFaces: Int) {
            Helper.facesModel = data
            if (faceNetModel != null) {
                System.out.println("FaceNet model initialized successfully.")
            } else {
                System.out.println("Failed to initialize FaceNet model.")
                // Retries the permission request and directory load when faceNetModel is null.
                launchChooseDirectoryIntent()
            }
        }
    }

    // Register ActivityResult handler for directory access
    private val directoryAccessLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()){
        // The lambda ignores the permission result, so the directory is read whether access was
        // granted or denied.
        val directoryPath = faceRecognation.mPath
        //read image from directory
        val imageFiles = File(directoryPath).listFiles { _, name -> name.endsWith(CtrRecognizer.extJpg, ignoreCase = true) }
        // A null listing and an empty listing both end in the final println, and nothing is passed
        // to fileReader.
        imageFiles?.takeIf { it.isNotEmpty() }?.let { files ->
            // Retrieve values from sharedPreferences
            val name = sp?.getValueString(getString(R.string.sp_nama)) ?: ""
            // Files that fail to open or decode are dropped instead of aborting the batch, so
            // bitmaps can be shorter than files.
            val bitmaps = files.mapNotNull { file ->
                try {
                    val imageUri = Uri.fromFile(file)
                    val fixedBitmap = getFixedBitmap(imageUri)
                    name to fixedBitmap // Map name from sharedPreferences to bitmap
                } catch (e: Exception) {
                    println("Error processing file: ${file.path}, error: $e")
                    null // Return null for files that couldn't be processed
                }
            }

            if (bitmaps.isNotEmpty()) {
                // Process the valid bitmaps
                fileReader.run(bitmaps as ArrayList<Pair<String, Bitmap>>, fileReaderCallback)
                println("Detecting faces in ${bitmaps.size} images ...")
            } else {
                println("No valid images found after processing.")
            }
        } ?: println("No images found in directory.")
    }

    private fun launchChooseDirectoryIntent() {
        // Requests only READ_EXTERNAL_STORAGE. The directory read happens in
        // directoryAccessLauncher's callback once the request completes.
        directoryAccessLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

}
