/*
 * Runs a front-camera CameraX preview and an analysis stream on the main thread. Each analysed
 * frame goes to FaceDetectorProcessor for the overlay. While no scan is pending and fewer than
 * MAX_SCAN files are saved, the frame also goes to a second ML Kit detector through scanFace,
 * whose success listener calls saveFace for a frame with one face. isProcessing is the shared
 * gate: it is set before scanFace and cleared in both listeners, so faceDetector handles one frame
 * at a time. countScan counts the saved files and drives the progress bar, and reaching MAX_SCAN
 * ends the activity with a result.
 */
package com.bellavia.indramayukab.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.vendor.BitmapUtils
import com.bellavia.indramayukab.vendor.FaceDetectorProcessor
import com.bellavia.indramayukab.vendor.GraphicOverlay
import com.bellavia.indramayukab.vendor.PreferenceUtils
import com.bellavia.indramayukab.vendor.VisionImageProcessor
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.FileOutputStream

/**
 * Records the user's face: MAX_SCAN crops of frames holding exactly one face are saved as
 * scanlog-0.gjpg … scanlog-9.gjpg under CtrRecognizer.mPath, then RESULT_OK with RESULT_SCAN true
 * is returned. Leaving earlier returns RESULT_CANCELED and deletes the partial scans.
 */
class CameraScanActivity : AppCompatActivity() {

    /**
     * Found in onCreate and dereferenced with !! when use cases are bound.
     */
    private var previewView: PreviewView? = null
    private var graphicOverlay: GraphicOverlay? = null
    /**
     * Null until the provider future resolves, so the onResume call that follows the first
     * onCreate binds nothing; startCamera binds once the provider arrives.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on every bind; the previous processor is stopped first so two never draw on the
     * overlay.
     */
    private var imageProcessor: VisionImageProcessor? = null
    /**
     * Set on each bind so the first frame of the new analyzer tells the overlay the image size;
     * cleared after that frame.
     */
    private var needUpdateGraphicOverlayImageSourceInfo = false
    private val lensFacing = CameraSelector.LENS_FACING_FRONT
    /**
     * Built from lensFacing; the front lens also makes the overlay mirror its drawing.
     */
    private val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

    /**
     * Created in onCreate; its mPath is the folder the scans are written to.
     */
    private lateinit var ctr: CtrRecognizer
    private lateinit var faceDetector: FaceDetector
    private lateinit var labelInfo: TextView
    private lateinit var progressScan: ProgressBar

    // Number of faces saved so far; also the number in the next file name.
    private var countScan = 0
    /**
     * True from the moment a frame is handed to scanFace until its detection succeeds or fails.
     */
    internal var isProcessing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_scan)

        previewView = findViewById(R.id.viewFinder)
        graphicOverlay = findViewById(R.id.graphic_overlay)
        labelInfo = findViewById(R.id.labelInfo)
        progressScan = findViewById(R.id.progress_horizontal)
        progressScan.max = MAX_SCAN
        progressScan.progress = 0
        labelInfo.text = "Hadapkan wajah ke kamera"

        // A new recording replaces the old one from the start.
        ctr = CtrRecognizer(this)
        // The same call runs on back press and in onDestroy, so every way out before the end uses
        // it.
        ctr.deleteRekamWajah()
        faceDetector = FaceDetection.getClient(faceOptions())

        // Back press cancels rather than leaving the saved crops half done.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ctr.deleteRekamWajah()
                setResult(RESULT_CANCELED)
                finish()
            }
        })

        if (allPermissionsGranted()) {
            startCamera()
        } else {
            // The answer arrives in onRequestPermissionsResult, which starts the camera or closes
            // the screen.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor after the future is done, so get() returns
        // without blocking.
        cameraProviderFuture.addListener(
            {
                cameraProvider = cameraProviderFuture.get()
                try {
                    bindAllCameraUseCases()
                } catch (e: Exception) {
                    // A binding failure is only logged; the activity stays open without analysis.
                    Log.e(TAG, "Use case binding failed", e)
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onResume() {
        super.onResume()
        // Rebinds after a pause; does nothing while cameraProvider is still null.
        bindAllCameraUseCases()
    }

    override fun onPause() {
        super.onPause()
        // The camera itself stops with the lifecycle that the use cases are bound to; only the
        // processor needs an explicit stop.
        imageProcessor?.run { this.stop() }
    }

    override fun onDestroy() {
        super.onDestroy()
        imageProcessor?.run { this.stop() }
        // The scan detector is owned here and is not reused after destruction.
        faceDetector.close()
        // Whatever way the screen is left before the end, no partial recording stays behind.
        if (isFinishing && countScan < MAX_SCAN) {
            ctr.deleteRekamWajah()
        }
    }

    private fun bindAllCameraUseCases() {
        val cameraProvider = cameraProvider ?: return
        // Unbinding first keeps a rebind from adding the same kinds of use case twice to the
        // lifecycle.
        cameraProvider.unbindAll()
        imageProcessor?.stop()
        imageProcessor = FaceDetectorProcessor(this, faceOptions())

        // When no resolution is configured, CameraX picks its own defaults for both use cases.
        val targetResolution = PreferenceUtils.getCameraXTargetResolution(this, lensFacing)
        val previewBuilder = Preview.Builder()
        val analysisBuilder = ImageAnalysis.Builder()
        if (targetResolution != null) {
            previewBuilder.setTargetResolution(targetResolution)
            analysisBuilder.setTargetResolution(targetResolution)
        }
        val previewUseCase = previewBuilder.build()
        previewUseCase.setSurfaceProvider(previewView!!.getSurfaceProvider())
        // Frames that arrive while the analyzer is busy are dropped, and only the newest waits.
        analysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        val analysisUseCase = analysisBuilder.build()

        needUpdateGraphicOverlayImageSourceInfo = true
        analysisUseCase.setAnalyzer(
            ContextCompat.getMainExecutor(this),
            { imageProxy: ImageProxy ->
                if (needUpdateGraphicOverlayImageSourceInfo) {
                    val isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT
                    val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                    // For rotation 90 or 270 the upright image has swapped sides, e.g. a 640x480
                    // frame at 90 degrees gives the overlay 480x640.
                    if (rotationDegrees == 0 || rotationDegrees == 180) {
                        graphicOverlay!!.setImageSourceInfo(imageProxy.width, imageProxy.height, isImageFlipped)
                    } else {
                        graphicOverlay!!.setImageSourceInfo(imageProxy.height, imageProxy.width, isImageFlipped)
                    }
                    needUpdateGraphicOverlayImageSourceInfo = false
                }
                // Bitmap and InputImage are taken before the processor, which closes the frame
                // when its own detection ends. Frames arriving while one is handled are skipped.
                if (!isProcessing && countScan < MAX_SCAN) {
                    isProcessing = true
                    // getBitmap rotates by the same rotationDegrees as the InputImage below, so
                    // the face box from detection is in the bitmap's coordinates.
                    val bitmap: Bitmap? = BitmapUtils.getBitmap(imageProxy)
                    val img = InputImage.fromMediaImage(imageProxy.image!!, imageProxy.imageInfo.rotationDegrees)
                    scanFace(bitmap, img)
                }
                try {
                    imageProcessor!!.processImageProxy(imageProxy, graphicOverlay)
                } catch (e: MlKitException) {
                    Log.e(TAG, "Failed to process image. Error: " + e.localizedMessage)
                    Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        )

        // Preview and analysis start and stop with this activity's lifecycle.
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase, analysisUseCase)
    }

    private fun scanFace(bitmap: Bitmap?, img: InputImage) {
        faceDetector.process(img)
            .addOnSuccessListener { faces ->
                // A reply that arrives after the screen was left saves nothing.
                if (!isFinishing && countScan < MAX_SCAN) {
                    // Exactly one face with a bitmap is saved; one face with a null bitmap leaves
                    // the label unchanged and saves nothing.
                    when {
                        faces.isEmpty() -> labelInfo.text = "Wajah tidak terdeteksi"
                        faces.size > 1 -> labelInfo.text = "Terdeteksi lebih dari satu wajah"
                        bitmap != null -> saveFace(bitmap, faces[0])
                    }
                }
                // Cleared only after saveFace returns, so the next frame cannot start a scan while
                // a file is being written.
                isProcessing = false
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Failed to detect faces", e)
                // A failed detection frees the gate without changing the label, and the next frame
                // tries again.
                isProcessing = false
            }
    }

    /**
     * Saves the face crop, scaled to CtrRecognizer.WIDTH × HEIGHT, as JPEG quality 100 named
     * scanlog-$countScan.gjpg (the names LoginActivity writes). The last one ends the activity.
     */
    private fun saveFace(bitmap: Bitmap, face: Face) {
        // cropRectFromBitmap keeps the box inside the bitmap, so a face partly off the frame still
        // gives a crop.
        try {
            val crop = BitmapUtils.cropRectFromBitmap(bitmap, face.boundingBox)
            val scaled = Bitmap.createScaledBitmap(crop, CtrRecognizer.WIDTH, CtrRecognizer.HEIGHT, false)
            // mPath is joined directly to the name, so it has to end with a separator.
            val fOut = FileOutputStream(ctr.mPath + "scanlog-$countScan.gjpg")
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            fOut.flush()
            fOut.close()
        } catch (e: Exception) {
            Log.e(TAG, "saveFace: $e")
            // Returning before the increment keeps the same file number for the next try.
            return
        }
        // After the tenth save countScan is 10, equal to MAX_SCAN, so the files run from scanlog-0
        // to scanlog-9 and the else branch ends the screen.
        countScan++
        progressScan.progress = countScan
        if (countScan < MAX_SCAN) {
            labelInfo.text = "Hadapkan wajah ke kamera"
        } else {
            labelInfo.text = "Rekam wajah selesai"
            // The result key is the one declared on CameraAbsenActivity.
            setResult(RESULT_OK, Intent().putExtra(CameraAbsenActivity.RESULT_SCAN, true))
            finish()
        }
    }

    // Fast detection without classification, used for both the overlay and the scan.
    private fun faceOptions(): FaceDetectorOptions = FaceDetectorOptions.Builder()
        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
        .build()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are left to the superclass only.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera()
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "CameraScanActivity"
        /**
         * Used as the progress maximum, the gate for new scans and the count that ends the
         * activity.
         */
        const val MAX_SCAN = 10
        /**
         * Only has to match between the request in onCreate and the check in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_PERMISSIONS = 10
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    }
}
