/*
 * Runs as a foreground service that takes location updates from LocationRequestController and
 * POSTs each one as JSON to the configured URL through a Volley queue. start saves the options as
 * JSON in local storage and also puts them in the intent. onStartCommand reads them from the
 * intent, or from memory or storage after a restart or sticky recreation, then either begins
 * foreground location updates or goes foreground and stops at once. onCreate builds the queue and
 * the controller before any start command arrives. The server can end tracking by answering with
 * isContinueTracking set to false.
 */
package com.lannebex.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.JsonObjectRequest
import com.lannebex.R
import com.lannebex.api.ApiService
import com.lannebex.api.LocationApiService
import com.lannebex.common.CommonHelper
import com.lannebex.common.Constant
import com.lannebex.common.LocalStorageService
import com.lannebex.common.LocationRequestController
import com.lannebex.common.MetaDataHelper
import com.lannebex.model.LocationTrackingOption
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class LocationTrackingService : Service(), LocationRequestController.LocationUpdaterInterface {
  companion object {
    /**
     * Tags every posted request so that onDestroy can cancel the ones still pending.
     */
    private const val NETWORK_REQUEST_TAG: String = "UpdateLocation"
    /**
     * The same id is used by startForeground and by removeNotification's cancel.
     */
    private const val NOTIFICATION_ID: Int = 1337
    const val TAG = "LocationTrackingService"

    fun start(context: Context, option: LocationTrackingOption) {
      // Stored so that a restart, which carries no option extra, can still recover the settings.
      LocalStorageService.instance.setString(context, Constant.LocalStorageKey.CONFIG_OPTION, option.toString())
      val intent = Intent(context, LocationTrackingService::class.java)
      intent.putExtra(Constant.ExtraName.IS_START_SERVICE, true)
      intent.putExtra(Constant.ExtraName.LOCATION_TRACKING_OPTION, option)
      // From O, startForegroundService obliges the service to call startForeground soon after.
      // onStartCommand does so even when it finds no options and stops.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    }

    /**
     * Only flags a restart. onStartCommand then falls back to the options in memory or in storage,
     * and stops the service if neither exists.
     */
    fun tryRestart(context: Context) {
      val intent = Intent(context, LocationTrackingService::class.java)
      intent.putExtra(Constant.ExtraName.IS_RESTART_SERVICE, true)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    }

    fun stop(context: Context) {
      // Removing the stored config first means a later restart or sticky recreation finds no
      // options and stops itself.
      LocalStorageService.instance.remove(context, Constant.LocalStorageKey.CONFIG_OPTION)
      val intent = Intent(context, LocationTrackingService::class.java)
      intent.putExtra(Constant.ExtraName.IS_START_SERVICE, false)
      context.stopService(intent)
    }
  }

  private var mLocationRequestController: LocationRequestController? = null
  private var mQueue: RequestQueue? = null
  internal var mOptions: LocationTrackingOption? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    var startService = false
    // A restart intent, or the null intent of the system recreating this sticky service, has no
    // option extra, so mOptions keeps its in-memory value or is reloaded below.
    if (intent == null || intent.getBooleanExtra(Constant.ExtraName.IS_RESTART_SERVICE, false)) {
      startService = true
    } else {
      // Defaults to true, so a plain intent without the flag starts tracking.
      startService = intent.getBooleanExtra(Constant.ExtraName.IS_START_SERVICE, true)
      // Null when the extra is missing, which leads to the storage fallback below.
      mOptions = intent.getSerializableExtra(Constant.ExtraName.LOCATION_TRACKING_OPTION) as LocationTrackingOption?
    }

    if (mOptions == null) {
      val configOption = LocalStorageService.instance.getString(this, Constant.LocalStorageKey.CONFIG_OPTION)
      if (!configOption.isNullOrEmpty()) {
        mOptions = LocationTrackingOption.fromJson(configOption)
      }
    }

    if (mOptions != null && startService) {
      startForegroundService()
      startLocationController()
    } else {
      // Going foreground before stopping still meets the startForegroundService rule for this
      // start, even though the service stops right away.
      startForegroundService()
      stopForegroundService()
      super.stopSelf()
    }

    // START_STICKY lets the system recreate the service with a null intent, and the first branch
    // above handles that case.
    return START_STICKY
  }

  /**
   * onCreate runs before the first onStartCommand, so the queue and the controller exist by the
   * time startLocationController uses them.
   */
  override fun onCreate() {
    initHttpClient()
    initLocationController()
    super.onCreate()
  }

  private fun initHttpClient() {
    // 1024 * 1024 = 1,048,576 bytes of disk cache in the app's cache directory.
    val cache = DiskBasedCache(cacheDir, 1024 * 1024) // 1MB cap
    val network = BasicNetwork(HurlStack())
    mQueue = RequestQueue(cache, network).apply {
      start()
    }
  }

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onDestroy() {
    super.onDestroy()
    stopLocationController()
    // mQueue is always set in onCreate, so !! holds here.
    mQueue!!.cancelAll(NETWORK_REQUEST_TAG)
    mQueue!!.stop()
    removeNotification()
  }

  private fun stopForegroundService() {
    // From N the constant form is used. Before N, passing true also removes the notification.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      stopForeground(STOP_FOREGROUND_REMOVE)
    } else {
      stopForeground(true)
    }
  }

  private fun startLocationController() {
    // Does nothing once stopLocationController has cleared the controller.
    if (mLocationRequestController == null) {
      return
    }
    if (mOptions!!.smallestDistanceMeters != null) {
      // Converts the Double to a Float, so 25.0 becomes 25f. When the option is absent, this
      // method sets no distance.
      mLocationRequestController!!.setSmallestDistanceMeters(mOptions!!.smallestDistanceMeters!!.toFloat())
    }
    mLocationRequestController!!.startUpdatesFromService()
  }

  private fun stopLocationController() {
    if (mLocationRequestController != null) {
      // Detaches the listener before removing updates, so no late callback posts a location during
      // teardown.
      mLocationRequestController!!.setLocationUpdateListener(null)
      mLocationRequestController!!.removeLocationUpdate()
      mLocationRequestController = null
    }
  }

  private fun postLocationV1(location: Location?) {
    if (mOptions == null) return

    // Requires a non-null url, latParam, lngParam and location. Only missing options make it
    // return quietly.
    val url = mOptions!!.url!!
    val bodyParams = HashMap<String, Any>()
    // The keys come from the options. With latParam "lat" the body looks like {"lat": 52.1,
    // "longitude": 4.3, plus the fake flag and time}.
    bodyParams[mOptions!!.latParam!!] = location!!.latitude
    bodyParams[mOptions!!.lngParam!!] = location.longitude
    bodyParams[Constant.HttpField.IS_FAKE_LOCATION] = mOptions!!.isFakeLocation
    // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone.
    bodyParams[Constant.HttpField.DATE_TIME] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    val requestBody = JSONObject(bodyParams)
    val responseListener = Response.Listener<JSONObject> { response ->
      if (response != null) {
        // A response without a "data" object leaves tracking on.
        val data = response.optJSONObject(Constant.HttpField.DATA)
        // Only an explicit false stops tracking. stop then clears the stored config and stops this
        // service.
        if (data != null && data.has(Constant.HttpField.IS_CONTINUE_TRACKING)) {
          val isContinueTracking = data.getBoolean(Constant.HttpField.IS_CONTINUE_TRACKING)
          if (!isContinueTracking) {
            LocationTrackingService.stop(this)
          }
        }
        Log.d(TAG, "Post location response: " + response.toString())
      }
    }

    // Failures are only logged, and only when they carry a message.
    val errorListener = Response.ErrorListener { e ->
      val msg = e?.message
      if (msg != null) {
        Log.w(TAG, msg)
      }
    }

    val jsonReq = object : JsonObjectRequest(
      Request.Method.POST,
      url,
      requestBody,
      responseListener,
      errorListener
    ) {
      @Throws(AuthFailureError::class)
      override fun getHeaders(): Map<String, String> {
        // Returns the configured headers in place of Volley's default header map.
        return mOptions!!.headers!!
      }

    }
    jsonReq.tag = NETWORK_REQUEST_TAG
    mQueue!!.add(jsonReq)

    Log.d(TAG, "Url: $url")
    Log.d(TAG, "Lat name: ${mOptions!!.latParam!!}")
    Log.d(TAG, "Lng name: ${mOptions!!.lngParam!!}")
    Log.d(TAG, "Is fake: ${mOptions!!.isFakeLocation}")
    Log.d(TAG, "Datetime: ${bodyParams[Constant.HttpField.DATE_TIME]}")
    Log.d(TAG, "Post location: ${location.latitude}, ${location.longitude}")
  }

  private fun postLocationV2(location: Location?) {
    // Returns quietly on missing options or location, then sends the coordinates through a
    // LocationApiService built for the configured url.
    if (mOptions == null || location == null) return
    val url = mOptions!!.url!!
    ApiService.instance
      .configure(url)
      .getApi(LocationApiService::class.java)
      .postLocation(LocationApiService.Location(location.latitude, location.longitude))

    Log.d(TAG, "Post location: ${location.latitude}, ${location.longitude}")
  }

  override fun onLocationCallBack(type: String?, location: Location?) {
    // Every callback goes to postLocationV1, whatever its type.
    postLocationV1(location)
  }

  private fun initLocationController() {
    mLocationRequestController = LocationRequestController(this)
    // Registers this service as the listener, so onLocationCallBack receives the controller's
    // updates.
    mLocationRequestController!!.setLocationUpdateListener(this)
  }

  private fun removeNotification() {
    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancel(NOTIFICATION_ID)
  }

  private fun startForegroundService() {
    // Notification channels exist only from O, so no channel is created below O.
    val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel() else ""
    val metaHelper = MetaDataHelper.getInstance()
    val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)

    // The bundled icon is passed as the default for the "location_tracking_icon" lookup.
    val iconId = metaHelper.getIdRes(this, "location_tracking_icon", R.drawable.ic_location_tracking)
    val contentTitle = resources.getString(
      metaHelper.getIdRes(
        this,
        "notification_title",
        R.string.notification_title
      )
    )
    val notifyIntent = Intent(this@LocationTrackingService, CommonHelper.getMainActivityClass(this@LocationTrackingService))

    // Create a PendingIntent that gets fired when user clicks on a notification.
    val pendingIntent: PendingIntent = PendingIntent.getActivity(
      this@LocationTrackingService,
      0, notifyIntent, PendingIntent.FLAG_IMMUTABLE)

    // PRIORITY_MIN here and the IMPORTANCE_LOW channel keep the ongoing notification unobtrusive.
    // Tapping it opens the main activity.
    val notification = builder.setOngoing(true)
      .setSmallIcon(iconId)
      .setPriority(NotificationCompat.PRIORITY_MIN)
      .setContentTitle(contentTitle)
      .setCategory(Notification.CATEGORY_SERVICE)
      .setContentIntent(pendingIntent)
      .build()

    // From Q the location foreground service type is declared when going foreground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
    } else {
      startForeground(NOTIFICATION_ID, notification)
    }
  }

  @RequiresApi(Build.VERSION_CODES.O)
  private fun createNotificationChannel(): String {
    val metaHelper = MetaDataHelper.getInstance()
    val channelId = Constant.Notification.CHANNEL_ID
    val channelName = resources.getString(
        metaHelper.getIdRes(
          this,
          "notification_channel_name",
          R.string.notification_channel_name
        )
    )
    val chan = NotificationChannel(
      channelId,
      channelName,
      NotificationManager.IMPORTANCE_LOW
    )
    // setting notification light color
    chan.lightColor = Color.BLUE
    // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
    chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    // Runs on every foreground start. Creating a channel whose id already exists does not add a
    // second channel.
    service.createNotificationChannel(chan)
    return channelId
  }
}
