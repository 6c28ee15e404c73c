/*
 * Wraps the fused location provider. It checks permissions, builds a high-accuracy request with a
 * 1000 ms interval and a minimum distance, and registers a callback on the calling thread's
 * Looper. Each reading goes from onLocationResult through isBetterLocation to onLocationChanged,
 * which forwards it to the listener with the type "location". The expected order is
 * setLocationUpdateListener, optionally setSmallestDistanceMeters, then startUpdates or
 * startUpdatesFromService, and removeLocationUpdate to end. The last reading is kept in
 * mOldLocation.
 */
package com.lannebex.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationRequestController(context: Context) {
    private var mContext: Context? = null
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private var mLocationListener: LocationCallback? = null
    private var mLocationUpdaterInterface: LocationUpdaterInterface? = null
    private var mLocationRequestBuilder: LocationRequest.Builder? = null

    private var mOldLocation: Location? = null
    /**
     * Null means SMALLEST_DISPLACEMENT (50 m) is used. It is read only when the request is built,
     * so it must be set before a start call.
     */
    private var smallestDisplacement: Float? = null

    init {
        mContext = context
    }

    /**
     * For callers that hold an Activity: without both permissions it shows the permission request
     * and does not start. After permission is granted, it must be called again.
     */
    fun startUpdates() {
        if (isHasPermissions) {
            setLocationRequestProperties()
            startUpdate()
        } else {
            requestPermissions()
        }
    }

    /**
     * The same as startUpdates, but without permissions it does nothing, because no Activity is
     * available to show the request.
     */
    fun startUpdatesFromService() {
        if (isHasPermissions) {
            setLocationRequestProperties()
            startUpdate()
        }
    }

    fun onLocationChanged(location: Location?) {
        // Readings are dropped while no listener is set, including after removeLocationUpdate has
        // cleared it.
        if (mLocationUpdaterInterface != null && location != null) {
            mLocationUpdaterInterface?.onLocationCallBack("location", location)
        }
    }

    fun removeLocationUpdate() {
        // The listener is cleared first, so a result that arrives during removal is not forwarded.
        mLocationUpdaterInterface = null
        try {
            if ((ActivityCompat.checkSelfPermission(
                    mContext!!, Manifest.permission.ACCESS_FINE_LOCATION
                )
                        != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(
                    mContext!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                return
            }
            if (mFusedLocationProviderClient != null && mLocationListener != null) mFusedLocationProviderClient?.removeLocationUpdates(
                mLocationListener!!
            )
        } catch (ex: Exception) {
            Log.d("On Remove", "fail to remove location listener, ignore", ex)
        }
    }

    /**
     * Requires both fine and coarse access, while startUpdate and removeLocationUpdate stop early
     * only when both are denied.
     */
    private val isHasPermissions: Boolean
        get() = (ContextCompat.checkSelfPermission(
            mContext!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
            mContext!!,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
                == PackageManager.PERMISSION_GRANTED)

    private fun requestPermissions() {
        // The context must be an Activity, or the cast throws ClassCastException; fine and coarse
        // location are requested together, as Android 12 ignores a request for fine alone.
        ActivityCompat.requestPermissions(
            mContext as Activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_FINE_LOCATION
        )
    }

    fun setLocationUpdateListener(updateLocationListener: LocationUpdaterInterface?) {
        mLocationUpdaterInterface = updateLocationListener
    }

    private fun setLocationRequestProperties() {
        // The builder is rebuilt on every start, so a changed distance takes effect on the next
        // start.
        mLocationRequestBuilder = LocationRequest.Builder(INTERVAL)
        mLocationRequestBuilder!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // Example: with no setSmallestDistanceMeters call, updates need 50 m of movement; after
        // setSmallestDistanceMeters(10f), they need 10 m.
        mLocationRequestBuilder!!.setMinUpdateDistanceMeters(smallestDisplacement ?: SMALLEST_DISPLACEMENT)
    }

    @SuppressLint("MissingPermission")
    private fun startUpdate() {
        if ((ActivityCompat.checkSelfPermission(
                mContext!!, Manifest.permission.ACCESS_FINE_LOCATION
            )
                    != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            return
        }
        // Each call replaces the stored callback, so the one registered before is removed first.
        mLocationListener?.let { mFusedLocationProviderClient?.removeLocationUpdates(it) }
        // A fresh client is fetched on each start; the old callback has already been removed from
        // the previous client.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(
            mContext!!
        )
        mLocationListener = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                if (isBetterLocation(mOldLocation, locationResult.lastLocation)) {
                    onLocationChanged(locationResult.lastLocation)
                }
                // Stored whether or not the reading was forwarded, so the next comparison uses the
                // latest fix.
                mOldLocation = locationResult.lastLocation
            }
        }
        // Results arrive on the Looper of the thread that called start.
        mFusedLocationProviderClient!!.requestLocationUpdates(
            mLocationRequestBuilder!!.build(),
            mLocationListener!!, looper
        )
    }

    private val looper: Looper?
        // This has to execute on a thread with a Looper associated with it like UI Thread.
        // All callback methods are executed on the thread's Looper.
        get() {
            return Looper.myLooper()
        }

    /**
     * The listener receives each forwarded reading, with type set to "location".
     */
    interface LocationUpdaterInterface {
        fun onLocationCallBack(type: String?, location: Location?)
    }

    fun setSmallestDistanceMeters(meters: Float) {
        smallestDisplacement = meters
    }

    /**
     * Determines whether one Location reading is better than the current Location fix;
     * currently every reading is accepted.
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    fun isBetterLocation(
        location: Location?, currentBestLocation: Location?
    ): Boolean {
        return true
    }

    companion object {
        /**
         * The request code that the Activity receives in onRequestPermissionsResult.
         */
        private const val REQUEST_FINE_LOCATION = 1000
        /**
         * The desired interval between updates, in milliseconds.
         */
        private const val INTERVAL: Long = 1000
        private const val SMALLEST_DISPLACEMENT: Float = 50f
    }
}
