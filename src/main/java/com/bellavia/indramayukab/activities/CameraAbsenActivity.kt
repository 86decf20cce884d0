/*
 * Runs a face-recognition attendance check on the front camera. CameraX sends each analysis frame
 * to a FaceDetectorProcessor that draws on the overlay. When Helper.facesModel holds stored
 * embeddings, the frame also goes through the ML Kit detector. Each detected face is cropped,
 * turned into a FaceNet embedding and matched by L2 distance against those stored embeddings. A
 * single recognized face must then perform one randomly drawn action (blink, smile, look up or
 * look down). The outcome travels through the static `result` LiveData to an observer that ends
 * the activity. Only one frame is recognized at a time, and the check fails after 15 detector
 * passes.
 */
package com.bellavia.indramayukab.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.activities.tensorflow.FileReader
import com.bellavia.indramayukab.activities.tensorflow.Logger
import com.bellavia.indramayukab.activities.tensorflow.model.FaceNetModel
import com.bellavia.indramayukab.activities.tensorflow.model.Models
import com.bellavia.indramayukab.services.SessionManager
import com.bellavia.indramayukab.util.CtrRecognizer
import com.bellavia.indramayukab.util.Helper
import com.bellavia.indramayukab.vendor.BitmapUtils
import com.bellavia.indramayukab.vendor.FaceDetectorProcessor
import com.bellavia.indramayukab.vendor.GraphicOverlay
import com.bellavia.indramayukab.vendor.PreferenceUtils
import com.bellavia.indramayukab.vendor.VisionImageProcessor
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraAbsenActivity : AppCompatActivity() {

    private var previousTime: Long = 0

    private var previewView: PreviewView? = null
    private var graphicOverlay: GraphicOverlay? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var previewUseCase: Preview? = null
    private var analysisUseCase: ImageAnalysis? = null
    private var imageProcessor: VisionImageProcessor? = null
    private var needUpdateGraphicOverlayImageSourceInfo = false

    private lateinit var cameraExecutor: ExecutorService
    /**
     * Only FACE_DETECTION is handled in bindAnalysisUseCase. Any other value throws there, and the
     * analysis use case is then not bound.
     */
    private var selectedModel = FACE_DETECTION
    private var lensFacing = CameraSelector.LENS_FACING_FRONT
    private var cameraSelector: CameraSelector? = null

    // taking Camera Image
    private var imageCapture: ImageCapture? = null
    private var captureUseCase: ImageCapture? = null
    /**
     * Budget of detector passes. It is decremented on every successful detection, even one with no
     * faces, so 15 passes without success end the screen with a failed result.
     */
    private var countFile = 15

    private lateinit var faceNetModel: FaceNetModel
    private lateinit var fileReader: FileReader

    private lateinit var faceDirectory: File
    private var ctr: CtrRecognizer? = null
    private lateinit var sp: SessionManager
    /**
     * The action the user must perform, drawn once by randomMode. It selects the branch in
     * handleFaceRecognitionResult.
     */
    private var mode = ""
    /**
     * Set from the FROM_PAGE extra. A missing extra becomes the string "null", which matches
     * neither SCAN_PAGE nor TES_PAGE, so finishActivity then adds only RESULT_SCAN.
     */
    private var pageForm = ""
    /**
     * Stays empty until saveImage runs, and is returned as the "filename" extra for the scan page.
     */
    private var fileName = ""





    private val useXNNPack = true
    private var useGpu = false
    private val modelInfo = Models.FACENET
    /**
     * Holds the four possible actions. randomMode removes the one it draws, so a later draw could
     * not repeat it.
     */
    private val listMode = arrayListOf("blink", "smile", "lookDown", "lookUp")



    /**
     * Gate that keeps one recognition in flight. It is set in detectAndSyncronize and cleared on
     * detector failure or at the end of runModel, on the main thread.
     */
    internal var isProcessing = false
    // One detector serves every frame; it is closed in onDestroy.
    private val faceDetector = FaceDetection.getClient(faceOptions(1))
    private val threshold = 40L
    /**
     * Scratch map from name to the scores of that name's stored embeddings. It is filled and
     * cleared once per face inside runModel.
     */
    private val nameScoreHashmap = HashMap<String,ArrayList<Float>>()
    /**
     * Fixed to "l2", so runModel scores with L2Norm and determineBestScoreUserName takes the
     * smallest average against l2Threshold.
     */
    private val metricToBeUsed = "l2"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_absen)
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        logTextView = findViewById(R.id.absenInfo)
        pageForm = intent.getStringExtra(FROM_PAGE).toString()

        // `result` lives in the companion and outlives earlier instances, so it is reset before
        // this screen's observer is attached.
        result.postValue(false)

        previewView =  findViewById(R.id.absenFinder)
        if (previewView == null) {
            Log.d(TAG, "previewView is null")
        }

        graphicOverlay = findViewById(R.id.absen_overlay)
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null")
        }

        val options: MutableList<String> = ArrayList()
        options.add(FACE_DETECTION)

        faceNetModel = FaceNetModel(this, modelInfo, useGpu, useXNNPack)
        fileReader = FileReader(faceNetModel)
        ctr = CtrRecognizer(this)
        faceDirectory = File(CtrRecognizer.mPath)
        sp = SessionManager(this)

        // Draws the action before the camera starts, so the first analysed frame already has a
        // mode to check.
        randomMode()

        // The camera starts here only if permission is already held; otherwise
        // onRequestPermissionsResult starts it or closes the screen.
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        cameraExecutor = Executors.newSingleThreadExecutor()

        val layoutParams = window.attributes
        // Raises screen brightness to maximum for this window only, through its layout attributes.
        layoutParams.screenBrightness = 1F
        window.attributes = layoutParams

    }

    /**
     * Picks one entry of listMode uniformly at random. On an empty list, indices.random() throws
     * and the catch leaves "blink" as the mode.
     */
    private fun randomMode() {
        var drawnMode = "blink"
        try {
            drawnMode = listMode[(listMode.indices).random()]
        } catch (e: Exception) {
            // Keep "blink" when no mode can be drawn
        }
        mode = drawnMode
        // Removing the drawn entry means each call can draw at most once from each action.
        listMode.remove(drawnMode)
    }



    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The observer is registered before the provider is ready, so no posted `true` arrives
        // before something listens.
        observer()
        // The listener runs on the main thread once the provider future completes. Only then is
        // cameraProvider non-null and binding can take effect.
        cameraProviderFuture.addListener(
            {
                cameraProvider = cameraProviderFuture.get()
                imageCapture = ImageCapture.Builder().build()
                try {
                    bindAllCameraUseCases()
                } catch (e: Exception) {
                    Log.e(TAG, "Use case binding failed", e)
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun allPermissionsGranted(): Boolean {
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    baseContext,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * On the first resume the provider is usually still null, so this only logs; later resumes
     * rebind all use cases after a pause.
     */
    override fun onResume() {
        super.onResume()
        bindAllCameraUseCases()
    }

    override fun onPause() {
        super.onPause()
        // Stops frame processing while in the background; onResume rebuilds the processor through
        // bindAnalysisUseCase.
        imageProcessor?.run { this.stop() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the executor, processor and shared detector, then resets `result` and drops
        // observers so a later post reaches no destroyed instance.
        cameraExecutor.shutdown()
        imageProcessor?.run { this.stop() }
        faceDetector.close()
        result.postValue(false)
        result.removeObservers(this)
    }



    /**
     * Finishes with success, passing the current scoreString, as soon as `result` turns true. In
     * this file only setMessage can post a true value.
     */
    private fun observer(){
        val observer = observeResult()
        observer.observe(this, Observer { response ->
            println("pap deteksi wajah : $countFile")
            if(response==true){
                finishActivity(true, scoreString)
            }
        })
    }

    private fun bindAllCameraUseCases() {
        if (cameraProvider != null) {
            // Clears every earlier binding so rebinding on resume doesn't stack duplicate use
            // cases. Preview, analysis and capture are then bound in that order to the front lens.
            cameraProvider!!.unbindAll()
            bindPreviewUseCase()
            bindAnalysisUseCase()
            bindCaptureUseCase()
        }else{
            Log.d(TAG, "bindAllCameraUseCases: camera provider null")
        }
    }

    private fun bindCaptureUseCase() {
        val cameraProvider =
            cameraProvider ?: return

        if (captureUseCase != null) {
            cameraProvider.unbind(captureUseCase)
        }

        captureUseCase = ImageCapture.Builder()
            .build()
        cameraProvider.bindToLifecycle( this,  cameraSelector!!, captureUseCase)
    }

    private fun bindPreviewUseCase() {
        // With the live viewport turned off in PreferenceUtils, no preview is bound and only
        // analysis and capture run.
        if (!PreferenceUtils.isCameraLiveViewportEnabled(this)) {
            return
        }
        val cameraProvider =
            cameraProvider ?: return
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase)
        }

        val builder = Preview.Builder()
        val targetResolution = PreferenceUtils.getCameraXTargetResolution(this, lensFacing)
        // A null target resolution leaves CameraX to pick its default size.
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution)
        }
        previewUseCase = builder.build()
        previewUseCase!!.setSurfaceProvider(previewView!!.getSurfaceProvider())
        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this,  cameraSelector!!, previewUseCase)
    }

    private fun bindAnalysisUseCase() {
        val cameraProvider =
            cameraProvider ?: return

        if (analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase)
        }
        // The previous processor is stopped before a new one is created, so two processors never
        // draw on the overlay at once.
        if (imageProcessor != null) {
            imageProcessor!!.stop()
        }

        imageProcessor = try {
            when (selectedModel) {
                FACE_DETECTION -> {
                    Log.i(TAG, "Using Face Detector Processor")
                    FaceDetectorProcessor(this, faceOptions(1))
                }

                else -> throw IllegalStateException("Invalid model name")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Can not create image processor: $selectedModel", e)
            Toast.makeText(
                applicationContext,
                "Can not create image processor: " + e.localizedMessage,
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val builder = ImageAnalysis.Builder()
        val targetResolution = PreferenceUtils.getCameraXTargetResolution(this, lensFacing)
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution)
        }
        // Drops frames that arrive while the analyzer is busy and keeps only the newest one, so
        // slow recognition does not build a queue.
        builder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        analysisUseCase = builder.build()

        // Asks the analyzer to send the frame size to the overlay on the next frame only.
        needUpdateGraphicOverlayImageSourceInfo = true

        analysisUseCase?.setAnalyzer(
            ContextCompat.getMainExecutor(this),
            { imageProxy: ImageProxy ->
                if (needUpdateGraphicOverlayImageSourceInfo) {
                    val isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT
                    val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                    // For a 90 or 270 degree rotation, width and height are swapped. A 640x480
                    // frame rotated 90 is reported as 480x640, and the front lens marks it as
                    // mirrored.
                    if (rotationDegrees == 0 || rotationDegrees == 180) {
                        graphicOverlay!!.setImageSourceInfo(
                            imageProxy.width, imageProxy.height, isImageFlipped
                        )
                    } else {
                        graphicOverlay!!.setImageSourceInfo(
                            imageProxy.height, imageProxy.width, isImageFlipped
                        )
                    }
                    needUpdateGraphicOverlayImageSourceInfo = false
                }
                try {
                    imageProcessor!!.processImageProxy(imageProxy, graphicOverlay)
                } catch (e: MlKitException) {
                    Log.e(TAG, "Failed to process image. Error: " + e.localizedMessage)
                    Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
                // Recognition runs only when stored embeddings exist; otherwise frames are just
                // drawn by the processor.
                if (!Helper.facesModel.isNullOrEmpty()) {
                    detectAndSyncronize(imageProxy)
                }

            }
        )

        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector!!, analysisUseCase)

    }

    private fun detectAndSyncronize(image: ImageProxy){

        // Frames that arrive while a recognition is running are skipped here, though the processor
        // above has already drawn them.
        if (isProcessing) {
            Log.d(TAG, "detectFaces: still processing")
            return
        } else {
            Log.d(TAG, "detectFaces: processing")
            isProcessing = true

            // The bitmap is taken now, before the asynchronous detector call, and later supplies
            // the face crops and any saved image.
            val bitmap: Bitmap? = BitmapUtils.getBitmap(image)
            val img = InputImage.fromMediaImage(image.image!!, image.imageInfo.rotationDegrees)

            faceDetector.process(img)
                .addOnSuccessListener { faces ->

            countFile--
            if(faces.isEmpty()){
                DrawableCompat.setTint(
                    logTextView.background,
                    ContextCompat.getColor(this, R.color.white_transparent)
                )
                Logger.log("Scanning...", countFile, false, "", Color.BLACK)
            }

            // When the budget runs out, the screen ends with a failed result instead of starting
            // another recognition.
            if(countFile<=0){
                result.postValue(false)
                finishActivity(false, "")
            }else{

                // Embedding work runs off the main thread. An empty face list still reaches
                // runModel, which then only resets isProcessing.
                val scope = CoroutineScope(Dispatchers.Default)
                scope.launch  {
                    if (bitmap != null) {
                        runModel(faces, bitmap)
                    }
                }

            }
        }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Failed to detect faces", e)
                    // Re-opens the gate so the next frame can try again after a detector error.
                    isProcessing = false
                }

        }
    }


    /**
     * Euclidean distance over the indices of x1. For example, [0,3] against [4,0] gives sqrt(16+9)
     * = 5.
     */
    private fun L2Norm(x1: FloatArray, x2: FloatArray): Float {
        return sqrt(x1.mapIndexed { i, xi -> (xi - x2[i]).pow(2) }.sum())
    }

    /**
     * Dot product divided by both magnitudes. For example, [1,0] and [1,1] give 1/(1*1.414) ≈
     * 0.707; an all-zero vector makes it 0/0, which is NaN.
     */
    private fun cosineSimilarity(x1: FloatArray, x2: FloatArray): Float {

        val mag1 = sqrt(x1.map { it * it }.sum())
        val mag2 = sqrt(x2.map { it * it }.sum())

        return x1.mapIndexed { i, xi -> xi * x2[i] }.sum() / (mag1 * mag2)
    }

    /**
     * Reads the landmarks at list positions 6, 3 and 9 as named, and measures the absolute
     * coordinate gaps between the brow point and each eye point.
     */
    fun analyzeHeadPose(landmarks: List<FaceLandmark?>): Boolean {
        val leftEyeBrow = landmarks[6]
        val leftEye = landmarks[3]
        val rightEye = landmarks[9]

        // All three landmarks are needed to judge the head pose
        val result: Boolean = if (leftEyeBrow == null || leftEye == null || rightEye == null) {
            false
        } else {

            val diffleftBrowX = abs(leftEyeBrow.position.x - leftEye.position.x)
            val diffLeftEyeY = abs(leftEyeBrow.position.y - leftEye.position.y)

            val diffRightBrowX = abs(leftEyeBrow.position.x - rightEye.position.x)
            val diffRightEyeY = abs(leftEyeBrow.position.y - rightEye.position.y)

            // Returns false only when all four gaps are small. For example, brow (100,100) with
            // eyes (120,130) and (140,130) gives gaps 20, 30, 40 and 30, all under 50 and 40, so
            // the result is false.
            !(diffleftBrowX < 50 && diffLeftEyeY < 40 && diffRightBrowX < 50 && diffRightEyeY < 40)


        }
        return result
    }

    /**
     * Scores each face against every stored (name, embedding) pair. It then picks the best name
     * and hands the face to handleFaceRecognitionResult on the main thread. It always clears
     * isProcessing at the end, and the caller guarantees only one run at a time.
     */
    suspend fun runModel(faces: List<Face>, cameraFrameBitmap: Bitmap) {

        val faceList = Helper.facesModel

        if (faceList != null && faceList.isNotEmpty()) {

                // True when the frame holds more than one face. handleFaceRecognitionResult then
                // rejects every face in that frame.
                val isMultiple = if(faces.size > 1) true else false

                for (face in faces) {

                    try {
                        //Crop the frame using face.boundingBox.
                        val faceCropedFromBitmap: Bitmap = BitmapUtils.cropRectFromBitmap(cameraFrameBitmap, face.boundingBox)

                        //Obtain the embeddings(or emb for short) of the cropped face.
                        val emb:FloatArray = withContext(Dispatchers.IO) {
                            faceNetModel.getFaceEmbedding(faceCropedFromBitmap)
                        }

                        for(pair in faceList){
                            val score :Float
                            val name = pair.first
                            val faceEmb = pair.second

                            // A name can appear in several stored pairs; each pair adds one score
                            // to that name's list.
                            if(!nameScoreHashmap.keys.contains(name))
                            {
                                nameScoreHashmap[name] = arrayListOf()
                            }

                            score = if(metricToBeUsed=="cosine")
                                cosineSimilarity(emb, faceEmb)
                            else
                                L2Norm(emb, faceEmb)

                            val tmpArrayList = nameScoreHashmap[name]

                            tmpArrayList?.add(score)
                            if (tmpArrayList != null) {
                                nameScoreHashmap[name] = tmpArrayList
                            }

                        }

                        // Average score per registered user, in the same order as the key list below.
                        val subList = ArrayList<Double>()
                        // Averages each name's scores. If one name has stored distances 0.8 and
                        // 1.0, its entry is 0.9. An unchanged HashMap iterates values and keys in
                        // the same order, so the indexes line up with nameList.
                        for(avgScore in nameScoreHashmap.values)
                            subList.add(avgScore.average())

                        // Names of the registered users, matching the order of subList.
                        val nameList = nameScoreHashmap.keys.toTypedArray()

                        // Cleared per face, so scores from one face never mix into the next face's
                        // averages.
                        nameScoreHashmap.clear()

                        val maxScoreUserName = determineBestScoreUserName(subList, nameList)

                        // withContext switches to the specified dispatcher (Dispatchers.Main) temporarily
                        // within the coroutine and allows you to update the UI safely
                        withContext(Dispatchers.Main) {
                            handleFaceRecognitionResult(face, maxScoreUserName, cameraFrameBitmap, true, isMultiple)
                        }
                    }catch (e: Exception){
                        Log.e("Model", "Exception in FrameAnalyser : ${e.message}")
                    }
                }
        }else{
            // Runs only when the stored list is null or empty at this point; the user is told by a
            // toast on the main thread.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@CameraAbsenActivity,"Gagal memproses data rekam wajah", Toast.LENGTH_SHORT).show()
            }
        }
        // Reset on the main thread, where the analyzer reads the flag.
        withContext(Dispatchers.Main) {
            isProcessing = false
        }
    }

    /**
     * Maps the averages back to a name by index. For example, with averages [0.9, 1.4] the minimum
     * 0.9 at index 0 selects nameList[0] if 0.9 ≤ l2Threshold, otherwise "unknown". An empty list
     * makes the !! throw, which runModel catches.
     */
    private fun determineBestScoreUserName(avgScores: List<Double>, nameList: Array<String>):String{
        return if(metricToBeUsed=="cosine"){
            // Highest similarity wins if it is above the cosine threshold; otherwise the face is unknown
            if(avgScores.maxOrNull()!! > faceNetModel.model.cosineThreshold){
                nameList[avgScores.indexOf(avgScores.maxOrNull()!!)] //cosine
            }else{
                "unknown"
            }
        }else{
            // Smallest distance wins if it is within the L2 threshold; otherwise the face is unknown
            if(avgScores.minOrNull()!! <= faceNetModel.model.l2Threshold){
                nameList[avgScores.indexOf(avgScores.minOrNull()!!)] //L2
            }else{
                "unknown"
            }
        }

    }


    /**
     * Accepts only a recognized name with isReal set and exactly one face in the frame. It then
     * checks the drawn action, saves the frame for the scan page and logs a passed or failed
     * message. Indigo marks a pass, green a prompt to retry and red a rejection.
     */
    internal fun handleFaceRecognitionResult(face: Face, bestScoreUserName:String, cameraFrameBitmap: Bitmap, isReal: Boolean, isMultiple:Boolean ) {
        val indigo = Color.parseColor("#3f51b5")
        val red = Color.parseColor("#DD1515")
        val green = Color.parseColor("#02C202")

    if(bestScoreUserName != "unknown" && isReal && !isMultiple){
    when (mode) {
        "lookDown" -> {
            // headEulerAngleX is in degrees; for example, -10 passes and -5 prompts again.
            if (face.headEulerAngleX < -8) {
                if(pageForm == SCAN_PAGE){
                    saveImage(cameraFrameBitmap)
                }
                Logger.log("Proses Selesai", countFile, true, "Look down recognized", indigo)
            } else {
                Logger.log("Silahkan menundukan kepala untuk absensi", countFile, false, "Look down not recognized", green)
            }
        }
        "lookUp" -> {
            // The upward threshold is 12 degrees; for example, 15 passes and 10 prompts again.
            if (face.headEulerAngleX > 12) {
                if(pageForm == SCAN_PAGE){
                    saveImage(cameraFrameBitmap)
                }
                Logger.log("Proses Selesai", countFile, true, "Look up recognized", indigo)
            } else {
                Logger.log("Silahkan menengadahkan kepala untuk absensi", countFile, false, "Look up not recognized", green)
            }
        }
        "blink" -> {
            val rightEyeOpen = face.rightEyeOpenProbability
            val leftEyeOpen = face.leftEyeOpenProbability
            // Both eyes must be below 0.2 open probability. The probabilities come from the
            // detector's CLASSIFICATION_MODE_ALL in faceOptions(1), so the !! relies on that
            // option.
            if (rightEyeOpen!! < 0.2 && leftEyeOpen!! < 0.2) {
                if(pageForm == SCAN_PAGE){
                    saveImage(cameraFrameBitmap)
                }
                Logger.log("Proses Selesai", countFile, true, "Blink recognized", indigo)
            } else {
                Logger.log("Kedipkan mata untuk absensi", countFile, false, "Blink not recognized", green)
            }
        }
        "smile" -> {
            val smile = face.smilingProbability
            // A smiling probability above 0.4 passes; for example, 0.5 passes and 0.3 prompts
            // again.
            if (smile!! > 0.4) {
                if(pageForm == SCAN_PAGE){
                    saveImage(cameraFrameBitmap)
                }
                Logger.log("Proses Selesai", countFile, true, "Smile recognized", indigo)

            } else {
                Logger.log("Silahkan senyum untuk absensi", countFile, false, "Smile not recognized", green)
            }
        }
    }}else if(!isReal && !isMultiple){
        // Reached when isReal is false with a single face; runModel itself always passes true.
        DrawableCompat.setTint(
            logTextView.background,
            ContextCompat.getColor(this, R.color.white_transparent)
        )
        Logger.log("Terdeteksi menggunakan video/foto", countFile, false, "Unknown face", red)
    }else{
        // Covers an unknown name or a frame with several faces; the background tint is reset and
        // the face is rejected in red.
        DrawableCompat.setTint(
            logTextView.background,
            ContextCompat.getColor(this, R.color.white_transparent)
        )
        Logger.log("Sinkronisasi wajah gagal", countFile, false, "Unknown face", red)
    }
}

    /**
     * Writes the frame to a fixed file, absent.jpg, in the recognizer's directory, replacing any
     * earlier capture. Errors are only logged, so fileName can be set even when no file was
     * written.
     */
    private fun saveImage(image: Bitmap) {
        //CAPTURE IMAGE START
        val direct = File(ctr!!.mPath)
        fileName = "absent"

        val destinationFile = fileName+".jpg"
        val file = File(direct, destinationFile)
        try {
            val fOut = FileOutputStream(file)

            // Scales to 128x128 without keeping the aspect ratio or filtering, then writes a JPEG
            // at quality 100.
            val bitmap =  Bitmap.createScaledBitmap(image, IMAGE_WIDHT, IMAGE_HEIGHT, false)
            println("pap CameraXBasic 1")
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            fOut.flush()
            fOut.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "saveFaceImage: $e")
        }
        //CAPTURE IMAGE END
    }

    /**
     * The score is read by the caller before this clears scoreString. `result` is reset and its
     * observers removed, so a later post can't finish the screen twice.
     */
    private fun finishActivity(resultScan:Boolean, score: String){
        result.postValue(false)
        result.removeObservers(this)
        scoreString = ""

        val intent = Intent()

        // For the scan page the title and message extras from the launching intent pass through
        // unchanged, with the saved file name; the test page gets the score instead.
        if(pageForm == SCAN_PAGE){
            intent.putExtra(AbsenActivity.TITLE_CEKLOG,this.intent.getStringExtra(AbsenActivity.TITLE_CEKLOG))
            intent.putExtra(AbsenActivity.MSG_CEKLOG,this.intent.getStringExtra(AbsenActivity.MSG_CEKLOG))
            intent.putExtra("filename", fileName)
        }else if(pageForm == TES_PAGE){
            intent.putExtra("numbermatch", score)
        }
        // RESULT_OK is set every time; whether the check passed travels only in RESULT_SCAN.
        intent.putExtra(RESULT_SCAN,resultScan)
        setResult(RESULT_OK,intent)
        finish()
    }

    /**
     * Builds detector settings per preset. 0 and any unknown value give a fast detector without
     * landmarks or classification; 1 adds all landmarks and classification; 2 adds contours. Both
     * the shared detector and the processor use preset 1.
     */
    private fun faceOptions(model: Int = 0): FaceDetectorOptions {
        val optbuilder = when (model) {
            0 ->{
                FaceDetectorOptions.Builder()
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setMinFaceSize(10f)
            }
            // Preset 1 supplies the eye and smile probabilities and head angles that
            // handleFaceRecognitionResult reads; 0.15 is the smallest face size as a ratio of
            // image width.
            1 ->{
                FaceDetectorOptions.Builder()
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                    .setMinFaceSize(0.15f)
            }
            2 ->{
                FaceDetectorOptions.Builder()
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                    .setMinFaceSize(0.15f)
            }
            else ->{
                FaceDetectorOptions.Builder()
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setMinFaceSize(10f)
            }
        }
        return optbuilder.build()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the current permission state again instead of reading grantResults; a denial
        // closes the screen.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera()
            } else {
                Toast.makeText(
                    this,
                    "Permissions not granted by the user.",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "pap CameraXBasic"
        const val SCAN_PAGE = "scan_page"
        const val TES_PAGE = "tes_page"
        const val FROM_PAGE = "from_page"

        const val IMAGE_WIDHT = 128
        const val IMAGE_HEIGHT = 128

        const val RESULT_SCAN = "result_scan"
        private const val FACE_DETECTION = "Face Detection"
        private const val REQUEST_CODE_PERMISSIONS = 10


        /**
         * Shared by every instance. A true value makes the active observer finish with success,
         * and onCreate and finishActivity reset it to false.
         */
        var result: MutableLiveData<Boolean> = MutableLiveData()
        /**
         * Holds the last score text set by setMessage; the observer passes it to finishActivity,
         * which then clears it.
         */
        var scoreString = ""

        private val REQUIRED_PERMISSIONS =
            mutableListOf (
                Manifest.permission.CAMERA
            ).toTypedArray()
        /**
         * Set in onCreate; setMessage and the tinting code need it, so they may run only after an
         * instance has been created.
         */
        lateinit var logTextView : TextView
        /**
         * Shows the message in upper case and in the given colour. It then posts `result` and
         * stores scoreString, so passing true ends the screen through the observer.
         */
        fun setMessage(message: String, time : Int, result: Boolean, scoreString: String, colorId : Int) {
            logTextView.text = message.uppercase(Locale.ROOT)
            logTextView.setTextColor(colorId)

            // postValue delivers on the main thread later, so the observer sees the value after
            // this call returns.
            this.result.postValue(result)
            this.scoreString = scoreString

        }

        fun observeResult(): LiveData<Boolean> {
            return result
        }
    }

}
