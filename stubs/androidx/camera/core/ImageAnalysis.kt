// Stands in for CameraX ImageAnalysis: feeds frames of CameraScene's picture to the analyzer, one at a time.
package androidx.camera.core

import android.media.Image
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/**
 * Hands the analyzer frames of CameraScene's current picture, on its executor, only while bound,
 * while the owner is started and while a picture is shown. Unlike CameraX, which streams live
 * camera frames, the next frame is scheduled only 33 ms after the previous one is closed, or at
 * once when a new picture is shown. An analyzer that never closes its frame therefore gets no more
 * frames.
 */
class ImageAnalysis private constructor() : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private val main = Handler(Looper.getMainLooper())
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var scheduled = false
    private var inFlight = false
    private val tick = Runnable {
        scheduled = false
        deliver()
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        onMain {
            this.executor = executor
            this.analyzer = analyzer
            kick(0L)
        }
    }

    override fun bind(owner: LifecycleOwner?) {
        super.bind(owner)
        if (owner == null) {
            live.remove(this)
            stop()
        } else {
            live.add(this)
            kick(0L)
        }
    }

    override fun ownerStarted() = kick(0L)

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    private fun stop() {
        main.removeCallbacks(tick)
        scheduled = false
    }

    // Main thread only. Schedules the next frame unless one is scheduled or still open.
    private fun kick(delayMs: Long) {
        if (scheduled || inFlight) return
        scheduled = true
        main.postDelayed(tick, delayMs)
    }

    private fun deliver() {
        val owner = owner ?: return
        val analyzer = analyzer ?: return
        val executor = executor ?: return
        val shot = CameraScene.shot ?: return
        if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        inFlight = true
        val frame = Frame(shot)
        try {
            executor.execute { analyzer.analyze(frame) }
        } catch (e: RejectedExecutionException) {
            inFlight = false
        }
    }

    private inner class Frame(shot: CameraScene.Shot) : ImageProxy {
        private var closed = false
        override val image: Image = SceneImage(shot)
        override val width get() = image.width
        override val height get() = image.height
        override val imageInfo = object : ImageInfo {
            override val rotationDegrees = 0
        }

        override fun close() {
            synchronized(this) {
                if (closed) return
                closed = true
            }
            image.close()
            onMain {
                inFlight = false
                kick(FRAME_INTERVAL_MS)
            }
        }
    }

    // Frames come one at a time anyway, so the size and strategy change nothing here.
    class Builder {
        fun setTargetResolution(resolution: Size): Builder = this
        fun setBackpressureStrategy(strategy: Int): Builder = this
        fun build(): ImageAnalysis = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        private const val FRAME_INTERVAL_MS = 33L
        private val live = LinkedHashSet<ImageAnalysis>()

        // A new picture was put in front of the camera.
        internal fun kickAll() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post { kickAll() }
                return
            }
            live.toList().forEach { it.kick(0L) }
        }
    }
}
