/*
 * Lets a signed-in user change the email and phone number stored in the session and replace the
 * profile photo, sending each change to the server through the DataRepository services. onCreate
 * fills the text fields from SessionManager and shows any cached profil.png. The save button posts
 * the fields and, on success, writes them back into the session. The floating button opens a
 * bottom sheet that picks a photo from the gallery or camera after a permission check.
 * onActivityResult shows the chosen image, saveBitmapToFile shrinks it to 200 by 200 and
 * overwrites profil.png, and uploadImageToServer then sends that same file as a multipart upload.
 */
package com.bellavia.indramayukab.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.models.Response
import com.bellavia.indramayukab.services.Common
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.LoadingDialogCustom
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import es.dmoral.toasty.Toasty

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException

class EditProfilActivity : AppCompatActivity() {
    private lateinit var ctr : CtrRecognizer
    private lateinit var mainToolbar: Toolbar
    private lateinit var profilImage: ImageView
    private var selectedImageUri: Uri? = null

    /**
     * The two pick codes are passed to startActivityForResult and matched again in
     * onActivityResult and checkPermission; RequestPermissionCode tags permission requests so
     * onRequestPermissionsResult can recognise them.
     */
    private val RequestPermissionCode = 1
    private val REQUEST_PICK_IMAGE_FROM_GALLERY = 1
    private val REQUEST_PICK_IMAGE_FROM_CAMERA = 2

    var services = DataRepository.create()
    val thisContext = this
    var TAG = "EditProfil::"
    /**
     * Result handed back to the calling screen in onSupportNavigateUp; it carries the gantiProfil
     * flag put in onCreate.
     */
    var backIntent = Intent()
    val cmn = Common()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profil)

        mainToolbar = findViewById(R.id.mainToolbar)
        setSupportActionBar(mainToolbar)
        supportActionBar?.setTitle("Ubah Data Profil")
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        ctr = CtrRecognizer(this)

        profilImage = findViewById(R.id.profile_image)

        // ctr.mPath is joined to the file name with no separator added, so it must end in one for
        // this to name the same profil.png that saveBitmapToFile writes with File(dir, name).
        val f = File(ctr.mPath+"profil.png")
        backIntent.putExtra("gantiProfil", false)
        var bitmap: Bitmap
        // The photo is only shown when one was saved before; otherwise the layout's default image
        // stays.
        if (f.exists() && f.isFile) {
            bitmap = FileInputStream(f).use { BitmapFactory.decodeStream(it) }
            profilImage.setImageBitmap(bitmap)
        }

        val SM = SessionManager(thisContext)

        val txtEmail = findViewById<TextView>(R.id.txt_email)
        val txtNohp = findViewById<TextView>(R.id.txt_nohp)
        txtEmail.text = SM.getValueString(getString(R.string.sp_email))
        txtNohp.text = SM.getValueString(getString(R.string.sp_nohp))

        findViewById<Button>(R.id.btn_ubahprofil).setOnClickListener {
            val SM = SessionManager(this)
            // The id and token must already be in the session: !! throws if either is missing and
            // toInt throws if the id is not numeric, both before the loader is shown.
            val IDUSER = SM.getValueString(getString(R.string.sp_id))!!.toInt()
            val TOKEN = SM.getValueString(getString(R.string.sp_token))!!
            val Email = txtEmail.text.toString()
            val NoHp = txtNohp.text.toString()
            val loader = LoadingDialogCustom(this)
            loader.showDialog()
            loader.setText("Simpan profil...")
            services.simpanProfil(TOKEN, IDUSER, Email, NoHp).enqueue(object :
                Callback<Response> {
                override fun onResponse(
                    call: Call<Response>,
                    response: retrofit2.Response<Response>
                ) {
                    // A null body, for example from a non-2xx status, is routed into onFailure as
                    // an HttpException, so error display and hiding the loader happen in one
                    // place.
                    val r = response.body() ?: return onFailure(call, HttpException(response))
                    when {
                        r.status -> {
                            Toasty.success(thisContext, r.message, Toast.LENGTH_LONG, true).show()
                            // The new values are stored only after the server reports status true,
                            // so a reopened screen shows what the server accepted.
                            SM.save(getString(R.string.sp_email), Email)
                            SM.save(getString(R.string.sp_nohp), NoHp)
                        }
                        else -> Toasty.error(thisContext, r.message, Toast.LENGTH_LONG, true).show()
                    }
                    loader.hideDialog()
                }

                override fun onFailure(call: Call<Response>, t: Throwable) {
                    cmn.showErrMessage(this@EditProfilActivity, t)
                    loader.hideDialog()
                }
            })
        }

        val fab: FloatingActionButton = findViewById(R.id.fab_profil)
        fab.setOnClickListener {
            // Each tap builds a fresh bottom sheet; both options dismiss it whether or not
            // permission was already granted.
            val dialog = BottomSheetDialog(this)
            val view : View = layoutInflater.inflate(R.layout.dialog_bottom_sheet, null)
            val byGallery : TextView = view.findViewById(R.id.linearGallery)
            val byCamera : TextView = view.findViewById(R.id.linearCamera)
            dialog.setContentView(view)
            byGallery.setOnClickListener{
                // Without permission only a request is made and the picker does not open
                // afterwards, so the user must tap the option again once permission is granted.
                if (checkPermission(REQUEST_PICK_IMAGE_FROM_GALLERY)){
                    ImageFromGallery()
                }else{
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), RequestPermissionCode)
                }
                dialog.dismiss()
            }
            byCamera.setOnClickListener{
                if (checkPermission(REQUEST_PICK_IMAGE_FROM_CAMERA)){
                    ImageFromCamera()
                }else{
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), RequestPermissionCode)
                }
                dialog.dismiss()
            }
            dialog.show()
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        // The result is set before onBackPressed finishes the activity, so the caller receives
        // RESULT_OK with backIntent.
        setResult(Activity.RESULT_OK, backIntent)
        onBackPressed()
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            RequestPermissionCode -> {
                // An empty grantResults array, as from a cancelled request, counts as refused;
                // only the first entry is checked because each request asks for a single
                // permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Permission Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns false for any id other than the two pick codes.
     */
    private fun checkPermission(REQUEST_ID:Int) : Boolean {
        var checkResult = false
        when(REQUEST_ID){
            REQUEST_PICK_IMAGE_FROM_GALLERY -> {
                checkResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            }
            REQUEST_PICK_IMAGE_FROM_CAMERA -> {
                checkResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            }
        }
        return checkResult
    }

    fun ImageFromGallery(){
        val galIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galIntent, REQUEST_PICK_IMAGE_FROM_GALLERY)
    }

    fun ImageFromCamera(){
        val camIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(camIntent, REQUEST_PICK_IMAGE_FROM_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, such as the user backing out of the picker, is ignored.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_PICK_IMAGE_FROM_CAMERA ) {
                // Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in the
                // "data" extra; if that extra is absent, nothing happens.
                val imageBitmap = data?.extras?.get("data") as? Bitmap
                imageBitmap?.let {
                    profilImage.setImageBitmap(it)
                    // uploadImageToServer reads profil.png from disk, so it must run after
                    // saveBitmapToFile has written the file.
                    selectedImageUri = saveBitmapToFile(it)
                    uploadImageToServer()
                }
            }else {
                val imageUri = data?.data
                when(requestCode){
                    REQUEST_PICK_IMAGE_FROM_GALLERY -> {
                        imageUri?.let{
                            try {
                                val inputStream = contentResolver.openInputStream(imageUri)
                                val bitmap = BitmapFactory.decodeStream(inputStream)
                                inputStream?.close()
                                profilImage.setImageBitmap(bitmap)
                                // decodeStream returns null for data it cannot decode; the !! then
                                // throws, and the catch below turns that into the "Failed to load
                                // image" toast.
                                selectedImageUri = saveBitmapToFile(bitmap!!)
                                uploadImageToServer()
                            }catch (e: Exception){
                                Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show()
                                e.printStackTrace()
                            }
                        }
                    }
                }

            }
        }
    }

    // Method to resize the bitmap to the specified width and height
    private fun resizeBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // Scaling by the larger ratio makes the image cover the whole target, centred, with the
        // overflow cropped. For example, a 400x300 source sized to 200x200 gives ratios 0.5 and
        // 0.667 and uses 0.667. It is drawn 267x200 and shifted left by (200-266.7)/2 = -33.3,
        // which cuts about 33 pixels from each side.
        val scaleFactor = Math.max(scaleWidth, scaleHeight)

        val newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val matrix = Matrix()
        matrix.setScale(scaleFactor, scaleFactor)
        val left = (newWidth - width * scaleFactor) / 2
        val top = (newHeight - height * scaleFactor) / 2
        matrix.postTranslate(left, top)
        // FILTER_BITMAP_FLAG turns on bilinear filtering so the scaled image is smoother.
        canvas.drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))

        return newBitmap
    }

    // Method to round-trip the bitmap through JPEG compression
    private fun compressBitmap(bitmap: Bitmap): Bitmap {
        // Even at quality 100, the JPEG pass drops any alpha channel and adds slight compression
        // artefacts before the PNG save.
        val outputStream = ByteArrayOutputStream()
        // Compress the bitmap to JPEG format with high quality
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        val compressedImageData: ByteArray = outputStream.toByteArray()
        // Decode the compressed image data back to bitmap
        return BitmapFactory.decodeByteArray(compressedImageData, 0, compressedImageData.size)
    }

    // Method to save the bitmap to a file and return its URI
    private fun saveBitmapToFile(bitmap: Bitmap): Uri? {
        // Every save goes through the resize and then the JPEG round trip, so the stored file is
        // always 200 by 200.
        val resizedBitmap = resizeBitmap(bitmap, 200, 200)
        val compressedBitmap = compressBitmap(resizedBitmap)

        val file = File(ctr.mPath)
        var newFile = File(file, "profil.png")
        return try {
            // PNG is lossless, so the quality value 85 is ignored. The fixed name overwrites the
            // previous photo on each save, and any exception while writing makes this method
            // return null.
            val fos = FileOutputStream(newFile)
            // Compress the image and write to the file
            compressedBitmap.compress(Bitmap.CompressFormat.PNG, 85, fos)
            fos.flush()
            fos.close()
            Uri.fromFile(newFile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun uploadImageToServer() {
        val SM = SessionManager(this)
        // Same session preconditions as the save button: !! and toInt throw when the id or token
        // is absent or the id is not numeric.
        val IDUSER = SM.getValueString(getString(R.string.sp_id))!!.toInt()
        val TOKEN = SM.getValueString("SP_TOKEN")!!

        val waitDialog = LoadingDialogCustom(thisContext)
        waitDialog.showDialog()
        waitDialog.setText("Upload Gambar Profil...")

        val imgfile: File = File(CtrRecognizer.mPath+"profil.png")

        // Reads back the file saveBitmapToFile just wrote. The photo goes in a part named
        // profilimg with file name profil.png, and the user id goes as a separate text/plain part.
        val requestFile = RequestBody.create("multipart/form-file".toMediaTypeOrNull(), imgfile)
        val body = MultipartBody.Part.createFormData("profilimg", "profil.png", requestFile)
        val gmbIduser= RequestBody.create("text/plain".toMediaTypeOrNull(), IDUSER.toString())
        services.uploadProfil(TOKEN, gmbIduser, body).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                // A null body counts as failure here, unlike the save-profile callback, so no
                // HttpException is raised and only the failure toast shows.
                when (response.body()?.status ?: false) {
                    true -> {
                        Toast.makeText(
                            this@EditProfilActivity,
                            "upload foto profil berhasil",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else -> {
                        Toast.makeText(
                            this@EditProfilActivity,
                            "upload foto profil gagal",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                waitDialog.hideDialog()
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                cmn.showErrMessage(this@EditProfilActivity, t, false)
                waitDialog.hideDialog()
            }
        })
    }

}
