// Stands in for Play services FusedLocationProviderClient: hands on to the platform LocationManager's GPS provider.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Answers location calls only from the platform LocationManager's GPS provider. The request's
 * priority is ignored, unlike the fused client, which picks its location sources by it.
 */
class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    val lastLocation: Task<Location>
        get() {
            val source = TaskCompletionSource<Location>()
            try {
                source.setResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            } catch (e: SecurityException) {
                source.setException(e)
            }
            return source.task
        }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        val source = TaskCompletionSource<Void>()
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper ?: Looper.myLooper())
            synchronized(listeners) { listeners[callback] = listener }
            source.setResult(null)
        } catch (e: SecurityException) {
            source.setException(e)
        }
        return source.task
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        synchronized(listeners) { listeners.remove(callback) }?.let { manager.removeUpdates(it) }
        return TaskCompletionSource<Void>().apply { setResult(null) }.task
    }
}
