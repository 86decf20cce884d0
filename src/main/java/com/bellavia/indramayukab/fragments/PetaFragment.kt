/*
 * Shows the signed-in employee's attendance locations on a map. After a token and employee ID are
 * read from the session, the map is prepared asynchronously while the locations are fetched over
 * the network; each finishing callback calls renderUi, which draws only once both the list and the
 * map exist. A separate last-known-location lookup supplies the camera target for the my-location
 * button and for the fly-in after the style loads. The MapView's lifecycle is driven from this
 * fragment's own callbacks, and location permission is requested through PermissionsManager, whose
 * result enables the location component again.
 */
package com.bellavia.indramayukab.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bellavia.indramayukab.R
import com.bellavia.indramayukab.adapters.LokasiPresensiAdapter
import com.bellavia.indramayukab.models.LokasiFetchModel
import com.bellavia.indramayukab.models.LokasiPresensiModel
import com.bellavia.indramayukab.services.DataRepository
import com.bellavia.indramayukab.services.Service
import com.bellavia.indramayukab.services.SessionManager
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

class PetaFragment : Fragment(), OnMapReadyCallback, PermissionsListener {
    var TAG = "PetaFragment::fragment "

    /**
     * Created inside the style-loaded callback in onMapReady, next to the "lokasi" icon
     * registration that its symbols refer to by name; renderUi adds one marker per location
     * through it.
     */
    private lateinit var symbolManager: SymbolManager
    /**
     * Assigned only by the last-location success listener when a fix exists; each reader checks
     * isInitialized first.
     */
    private lateinit var position: CameraPosition

    /**
     * Assigned in onMapReady; its isInitialized state is the readiness check used by renderUi and
     * both buttons.
     */
    lateinit var map: MapboxMap
    private lateinit var mapView: MapView
    lateinit var permissionManager: PermissionsManager

    /**
     * Nullable, but dereferenced with !! right after it is assigned in onViewCreated.
     */
    private var sp: SessionManager? = null
    var service: Service = DataRepository.create()
    /**
     * Filled by the fetch callback and read by renderUi, the list adapter and the single-location
     * branch; the shown code only appends to it.
     */
    val lokasiModel: ArrayList<LokasiPresensiModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Mapbox must be initialised with the access token before the layout holding the MapView
        // is inflated.
        Mapbox.getInstance(requireActivity().applicationContext, getString(R.string.mapbox_public_key))
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listBtn: FloatingActionButton = view.findViewById(R.id.fab_absenLocation)
        val curBtn: FloatingActionButton = view.findViewById(R.id.fab_mylocation)
        mapView = view.findViewById(R.id.mapView)

        sp = SessionManager(requireContext())
        // Requires a stored token and a numeric employee ID. Without either nothing is loaded, and a
        // non-numeric ID throws in toInt.
        val secToken = sp!!.getValueString("SP_TOKEN") ?: return
        val idSp = sp!!.getValueString("SP_ID")
        val idEmployee = idSp?.toInt() ?: return

        if (context != null) {
            try {
                // The MapView receives the saved state before getMapAsync; together with
                // onSaveInstanceState, onResume, onPause, onDestroy and onLowMemory below, this
                // forwards the fragment lifecycle to the map.
                mapView.onCreate(savedInstanceState)
                mapView.getMapAsync(this)
                service.getLokasiAbsen(secToken, idEmployee).enqueue(object : Callback<LokasiFetchModel> {
                    override fun onResponse(call: Call<LokasiFetchModel>, response: Response<LokasiFetchModel>) {
                        // A null body or a false status leaves the list untouched, and nothing is
                        // drawn or reported.
                        val res = response.body()
                        if (res != null) {
                            if (res.status) {
                                for (k in res.data) {
                                    val dt = LokasiPresensiModel(k.nama, k.lat, k.long, k.radius)
                                    lokasiModel.add(dt)
                                }

                                // The response can arrive after the fragment has detached. If the
                                // map is not ready yet, renderUi returns and the later onMapReady
                                // call draws instead.
                                if (context != null) {
                                    renderUi()
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<LokasiFetchModel>, t: Throwable) {
                    // Reached on transport or conversion failure; the toast is shown only while
                    // the fragment is still attached.
                    if (context != null) Toast.makeText(requireContext(), "Error loading lokasi : " + t.message, Toast.LENGTH_LONG).show()
                    }
                })
            } catch (e: Exception) {
                // Catches only exceptions thrown while setting up the map or enqueueing the
                // request, not those raised later inside the callbacks.
                Toast.makeText(requireContext(), e.toString(), Toast.LENGTH_SHORT).show()
            }
        }

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        // lastLocation is a Task whose listener runs later, so position may be set before or after
        // onMapReady.
        val task = fusedLocationClient.lastLocation
        // A null last location leaves `position` unset and only shows the GPS warning, if the
        // fragment is still attached.
        task.addOnSuccessListener { location ->
            if (location != null) {
                // Zoom 17 matches the tracking zoom in enableLocationComponent and the
                // single-location fly-in.
                position = CameraPosition.Builder()
                    .target(com.mapbox.mapboxsdk.geometry.LatLng(location.latitude, location.longitude))
                    .zoom(17.0)
                    .build()
            } else if (context != null) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("Warning")
                builder.setMessage("GPS Lokasi anda tidak aktif")
                builder.setPositiveButton("Tutup") { _, _ ->
                }
                val mAlertDialog = builder.create()
                // The animation style must be set on the window before show for the fade to apply.
                mAlertDialog.window?.attributes?.windowAnimations = R.style.DialogAnimationFade
                mAlertDialog.show()
            }
        }

        curBtn.setOnClickListener {
            // Flies only once onMapReady and a successful last-location fix have both run.
            if (this::map.isInitialized && this::position.isInitialized) map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 5000)
        }

        listBtn.setOnClickListener {
            // The list flies the map, so it waits for onMapReady.
            if (!this::map.isInitialized) return@setOnClickListener
            val lokasiAdapter = LokasiPresensiAdapter(requireContext(), map, lokasiModel)
            // With two or more locations the adapter, given the map and the list, fills a bottom
            // sheet. With exactly one, the camera flies straight to it. With none, a toast says no
            // location is available yet.
            if(lokasiModel.size > 1){
                val dialog = BottomSheetDialog(requireActivity())
                val view: View = requireActivity().layoutInflater.inflate(R.layout.list_bottom_dialog_peta, null)

                val bottomTitle = view.findViewById<TextView>(R.id.bottom_title)
                val listView = view.findViewById<ListView>(R.id.bottom_listview)

                bottomTitle.text = "Lokasi Absen"
                listView.adapter = lokasiAdapter
                dialog.setContentView(view)
                dialog.show()
            }else{
                if(lokasiModel.isEmpty()){
                    Toast.makeText(requireContext(), "Lokasi presensi anda belum tersedia", Toast.LENGTH_SHORT).show()
                } else {
                    // The mutable LatLng is filled from the first entry, then copied into the
                    // camera target.
                    val latlng = com.mapbox.mapboxsdk.geometry.LatLng()
                    latlng.latitude = lokasiModel[0].lat.toDouble()
                    latlng.longitude = lokasiModel[0].long.toDouble()
                    val position = CameraPosition.Builder()
                        .target(com.mapbox.mapboxsdk.geometry.LatLng(latlng.latitude, latlng.longitude))
                        .zoom(17.0)
                        .build()
                    // 5000 is the animation duration in milliseconds, the same as the other camera
                    // flights here.
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 5000)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets mapView.onCreate(savedInstanceState) restore the map state when the view is
        // recreated.
        mapView.onSaveInstanceState(outState)
    }

    override fun onMapReady(mapboxMap: MapboxMap) {
        map = mapboxMap
        try {
            // The lambda runs only once the style has loaded, so the icon, the location component
            // and the SymbolManager all depend on a loaded style.
            map.setStyle("mapbox://styles/mapbox/streets-v11") { style ->
                val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_marker)
                style.addImage("lokasi", icon!!)
                enableLocationComponent(style)
                // The style loads after onMapReady returns; without a last-known location no
                // position is set, and there is nothing to fly to.
                if (this::position.isInitialized) map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 5000)

                //init symbol
                symbolManager = SymbolManager(mapView, map, style)
                // Lets markers that would collide all be drawn instead of some being hidden.
                symbolManager.iconAllowOverlap = true
            }
        } catch (e: Exception) {
        }
        // Places fetched before the map was ready are drawn now.
        renderUi()
    }

    /**
     * For each location, adds a translucent light-blue polygon of 37 points that approximates a
     * circle of its radius in metres, plus a "lokasi" marker. Each successful call adds shapes,
     * and nothing already drawn is removed.
     */
    private fun renderUi() {
        // One LatLng is overwritten on each iteration and passed to both getCirclePoints and the
        // symbol options.
        val lokasi = com.mapbox.mapboxsdk.geometry.LatLng()
        // Reached from the fetch callback and from onMapReady, so it must tolerate an empty list, a
        // detached fragment and a map not yet ready; the later of the two draws.
        if (lokasiModel.isEmpty()) return
        if (context == null) return
        if (!this::map.isInitialized) return
        try {
            // getStyle calls back at once if the style is loaded, otherwise when it finishes
            // loading.
            map.getStyle{
                for ((i, k) in lokasiModel.withIndex()) {
                    lokasi.latitude = lokasiModel[i].lat.toDouble()
                    lokasi.longitude = lokasiModel[i].long.toDouble()
                    var rad = lokasiModel[i].radius.toDouble()

                    val polygon = PolygonOptions ()
                    polygon.strokeColor(ContextCompat.getColor(requireContext(), R.color.light_blue_500))
                    polygon.fillColor(ContextCompat.getColor(requireContext(), R.color.light_blue_500))
                    polygon.alpha(0.3f)
                    polygon.addAll(getCirclePoints(lokasi, rad))
                    // The circle is added through the map's own polygon annotations, apart from
                    // the SymbolManager markers.
                    map.addPolygon(polygon)

                    symbolManager.create(
                        SymbolOptions()
                            .withLatLng(lokasi)
                            .withIconImage("lokasi")
                    )
                }
            }
        } catch (e:Exception) {}
    }

    /**
     * With permission granted, turns on the device-location puck with the camera following the
     * user and a compass render mode. Without it, registers this fragment as listener and asks for
     * permission; a grant comes back through onPermissionResult, which calls this method again.
     */
    private fun enableLocationComponent(loadedMapStyle: Style) {
        if (PermissionsManager.areLocationPermissionsGranted(requireContext())) {
            try {
                if (context == null) return
                val locationComponent = map.locationComponent
                locationComponent.activateLocationComponent(requireContext(), loadedMapStyle)
                locationComponent.isLocationComponentEnabled = true
                // TRACKING makes the camera follow the device location as it updates.
                locationComponent.cameraMode = CameraMode.TRACKING
                locationComponent.zoomWhileTracking(17.0)
                locationComponent.renderMode = RenderMode.COMPASS
            } catch (e: Exception) {
            }
        } else {
            permissionManager = PermissionsManager(this)
            permissionManager.requestLocationPermissions(activity)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwarding lets PermissionsManager call onPermissionResult. permissionManager is
        // assigned only when a request was made from enableLocationComponent.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onExplanationNeeded(permissionsToExplain: List<String>) {
        // PermissionsManager calls this when the user should be told why location is needed; only
        // a toast is shown.
        Toast.makeText(requireContext(), "Permission location needed", Toast.LENGTH_LONG).show()
    }

    override fun onPermissionResult(granted: Boolean) {
        if (granted) {
            // Waits for the loaded style, then enables the location component, which now passes
            // the permission check.
            map.getStyle { style -> enableLocationComponent(style) }
        } else {
            Toast.makeText(context, "Permission location not granted", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // The MapView is destroyed before the fragment's own teardown.
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    companion object Peta {
        /**
         * Computes each vertex with the spherical destination-point formula: the start point, the
         * angular distance and a bearing from 0 to 350 degrees in 10-degree steps.
         */
        fun getCirclePoints(position: com.mapbox.mapboxsdk.geometry.LatLng, radius: Double): ArrayList<com.mapbox.mapboxsdk.geometry.LatLng> {
            val degreesBetweenPoints = 10 //36 sides
            // 360 / 10 is integer division giving 36, so there are 36 vertices before the ring is
            // closed.
            val numberOfPoints = floor((360 / degreesBetweenPoints).toDouble()).toInt()
            // Converts metres to an angle on a sphere of radius 6371000 m, so a radius of 6371 m
            // gives 0.001 rad.
            val distRadians = radius / 6371000.0 // earth radius in meters
            val centerLatRadians = position.latitude * Math.PI / 180
            val centerLonRadians = position.longitude * Math.PI / 180
            val polygons: ArrayList<com.mapbox.mapboxsdk.geometry.LatLng> = java.util.ArrayList<com.mapbox.mapboxsdk.geometry.LatLng>()
            for (index in 0 until numberOfPoints) {
                val degrees = (index * degreesBetweenPoints).toDouble()
                val degreeRadians = degrees * Math.PI / 180
                // Worked case: centre (0,0) with 0.001 rad at bearing 0 gives latitude asin(sin
                // 0.001) = 0.001 rad, about 0.0573°, and longitude 0.
                val pointLatRadians = asin(
                    sin(centerLatRadians) * cos(distRadians)
                            + cos(centerLatRadians) * sin(distRadians) * cos(degreeRadians)
                )
                // At bearing 90° from (0,0), the latitude is asin(0) = 0 and the longitude offset
                // is atan2(sin 0.001, cos 0.001) = 0.001 rad, about 0.0573°.
                val pointLonRadians = centerLonRadians + atan2(
                    sin(degreeRadians) * sin(distRadians) * cos(centerLatRadians),
                    cos(distRadians) - sin(centerLatRadians) * sin(pointLatRadians)
                )
                // Converts radians back to degrees for LatLng.
                val pointLat = pointLatRadians * 180 / Math.PI
                val pointLon = pointLonRadians * 180 / Math.PI
                val point = com.mapbox.mapboxsdk.geometry.LatLng(pointLat, pointLon)
                polygons.add(point)
            }
            // add the first point at end too
            polygons.add(polygons[0])
            return polygons
        }
    }
}
