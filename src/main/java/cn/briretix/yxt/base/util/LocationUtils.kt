/*
 * requestLocation reports a position to one listener. It checks permissions first, then enabled
 * providers, then cached fixes, and only then listens for live fixes with a timeout. getMyAddress
 * takes such a LatLng and asks the backend for its address. It passes the first point of interest
 * and the administrative parts to the listener on the main thread. formatLocationInfo joins those
 * parts into one display string. Nothing is kept between calls; each requestLocation sets up its
 * own location listener and timer.
 */
package cn.briretix.yxt.base.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GetMyAddressReq
import cn.briretix.yxt.http.api.response.GetMyAddressResp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The device's position (the last known fix of the GPS or network provider, or else the next one
 * of either within [FIX_TIMEOUT_MS]) and its address through the backend's reverse geocoding.
 */
object LocationUtils {

    /**
     * How long requestLocation waits for a live fix before reporting failure.
     */
    private const val FIX_TIMEOUT_MS = 30_000L

    data class LatLng(val latitude: Double, val longitude: Double)

    interface LocationResultListener {
        fun onLocationResult(result: LatLng)
        fun onLocationFailure(error: String)
    }

    interface LocationDetailsListener {
        fun onLocationDetailsResult(
            location: LatLng, poi: GetMyAddressResp.Regeocode.Poi,
            province: String, city: String, district: String, street: String
        )

        fun onLocationDetailsFailure(error: String)
    }

    @SuppressLint("MissingPermission")
    fun requestLocation(context: Context, listener: LocationResultListener) {
        // Either permission is enough to go on; coarse alone limits which providers are used.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            listener.onLocationFailure("no location permission")
            return
        }
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS needs the fine permission, so with coarse only, just the network provider is tried,
        // and only if it is enabled.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { (fine || it != LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(it) }
        if (providers.isEmpty()) {
            listener.onLocationFailure("location is off")
            return
        }
        // Of the cached fixes, the one with the latest time wins: a network fix from a minute ago
        // beats a GPS fix from an hour ago.
        val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            listener.onLocationResult(LatLng(last.latitude, last.longitude))
            return
        }
        val timeout = Handler(Looper.getMainLooper())
        val updates = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // The first fix from any provider ends the request: updates stop and the pending
                // timeout is dropped, so no failure follows it.
                manager.removeUpdates(this)
                timeout.removeCallbacksAndMessages(null)
                listener.onLocationResult(LatLng(location.latitude, location.longitude))
            }
        }
        // Zero minimum time and distance, so a fix is delivered as soon as one exists. Callbacks
        // run on the main looper, the same as the timeout.
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, updates, Looper.getMainLooper()) }
        // Runs only if no fix arrived within FIX_TIMEOUT_MS; it stops the updates before
        // reporting.
        timeout.postDelayed({
            manager.removeUpdates(updates)
            listener.onLocationFailure("no location fix")
        }, FIX_TIMEOUT_MS)
    }

    fun getMyAddress(location: LatLng, context: Context, fragmentManager: FragmentManager, listener: LocationDetailsListener) {
        // The coordinate string puts longitude before latitude, for example "116.40,39.90".
        RetrofitHelper.getService().getMyAddress(GetMyAddressReq("${location.longitude},${location.latitude}"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                val regeocode = resp.regeocode
                val poi = regeocode?.pois?.firstOrNull()
                val component = regeocode?.addressComponent
                // Without a point of interest or an address component, the result counts as failed
                // even if other parts are present.
                if (poi == null || component == null) {
                    listener.onLocationDetailsFailure("no address")
                } else {
                    // Street and number are joined without a separator, and a missing one becomes
                    // empty; street Main and number 12 give Main12.
                    val street = component.streetNumber?.let { (it.street ?: "") + (it.number ?: "") } ?: ""
                    listener.onLocationDetailsResult(location, poi, component.province ?: "",
                        component.city ?: "", component.district ?: "", street)
                }
            }, { error -> listener.onLocationDetailsFailure(error.message ?: "request failed") })
    }

    /** Province, city, district and street joined, a city equal to its province (municipalities) once. */
    fun formatLocationInfo(province: String, city: String, district: String, street: String): String =
        listOf(province, city, district, street).filter { it.isNotEmpty() }.distinct().joinToString("")
}
