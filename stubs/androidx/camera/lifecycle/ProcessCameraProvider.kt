// Stands in for CameraX ProcessCameraProvider: binds use cases to a lifecycle owner; frames come from CameraScene.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Keeps a list of bound use cases, tells them when their owner starts and unbinds them when it is
 * destroyed. Unlike CameraX, it opens no camera and ignores the selector, and getInstance returns
 * a future that is already complete.
 */
class ProcessCameraProvider private constructor() {
    private val bound = ArrayList<UseCase>()
    private val watched = HashSet<LifecycleOwner>()

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            if (watched.add(owner)) {
                owner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
                    val mine = bound.filter { it.owner === source }
                    when (event) {
                        Lifecycle.Event.ON_START -> mine.forEach { it.ownerStarted() }
                        Lifecycle.Event.ON_DESTROY -> {
                            watched.remove(source)
                            unbind(*mine.toTypedArray())
                        }
                        else -> {}
                    }
                })
            }
            for (useCase in useCases) {
                if (useCase == null) continue
                if (useCase !in bound) bound.add(useCase)
                useCase.bind(owner)
            }
        }
    }

    fun unbind(vararg useCases: UseCase?) {
        for (useCase in useCases) {
            if (useCase != null && bound.remove(useCase)) useCase.bind(null)
        }
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    private class Done<V>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get(): V = value
        override fun get(timeout: Long, unit: TimeUnit): V = value
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Done(instance)
    }
}
