/*
 * Drives the location tracking library end to end under Robolectric, with a MockWebServer as the
 * endpoint that fixes are posted to. Each test builds the module from MainApplication's packages
 * or sends a broadcast. It then turns the service intent that Robolectric records into a running
 * LocationTrackingService and pushes fixes straight into onLocationCallBack. Server replies steer
 * the service: true, or a reply without a data object, keeps it tracking, while false stops it and
 * empties the stored options. Private fields of the service and controller are read by reflection,
 * so renaming them breaks these tests.
 */
package com.lannebex

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import com.google.android.gms.location.LocationRequest
import com.lannebex.api.ApiService
import com.lannebex.api.LocationApiService
import com.lannebex.common.Constant
import com.lannebex.common.LocalStorageService
import com.lannebex.common.LocationRequestController
import com.lannebex.receiver.LocationTrackingReceiver
import com.lannebex.service.LocationTrackingService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationTrackingTest {
  private val app = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()
  private val notifications = app.getSystemService(NotificationManager::class.java)!!

  @Before
  fun setUp() {
    // Started before any test calls options(), whose URL needs the bound port.
    server.start()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
  }

  @After
  fun tearDown() {
    server.shutdown()
  }

  /** The module as the React host holds it: from MainApplication's packages. */
  private fun module(): LocationTrackingModule {
    // Set before the React host is first built, so native libraries are not loaded.
    SoLoader.setInTestMode()
    val packages = (app as ReactApplication).reactNativeHost.reactInstanceManager.packages
    return packages.filterIsInstance<LocationTrackingPackage>().single()
      .createNativeModules(ReactApplicationContext(app)).single() as LocationTrackingModule
  }

  /**
   * JavaOnlyMap.of takes alternating keys and values, so extra must hold whole pairs; for example,
   * options("smallestDistanceMeters", 25.0) adds one entry.
   */
  private fun options(vararg extra: Any): JavaOnlyMap = JavaOnlyMap.of(
    "url", server.url("/track").toString(), "method", "POST",
    "headers", JavaOnlyMap.of("Authorization", "Bearer t"), *extra)

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** Runs the service for the intent that was last started, as Android would. */
  private fun runStartedService(): ServiceController<LocationTrackingService> {
    // Idling first lets start calls and broadcast receivers record their intent.
    // nextStartedService then takes the oldest one, so repeated calls go through the starts in
    // order.
    idle()
    val intent = shadowOf(app).nextStartedService
    assertEquals(LocationTrackingService::class.java.name, intent.component!!.className)
    // startCommand(0, 1) calls onStartCommand with no flags and start id 1.
    return Robolectric.buildService(LocationTrackingService::class.java, intent).create().startCommand(0, 1)
  }

  private fun storedOptions() = LocalStorageService.instance.getString(app, Constant.LocalStorageKey.CONFIG_OPTION)

  /**
   * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
   */
  private fun field(owner: Any, name: String): Any? =
    owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

  /** A null reply is one without a data object. */
  private fun postFix(service: LocationTrackingService, lat: Double, lng: Double, reply: Boolean?): JSONObject {
    // The reply is queued before the fix so it is ready when the service posts.
    server.enqueue(MockResponse().setBody(if (reply == null) "{}" else """{"data":{"is_continue_tracking":$reply}}"""))
    // Cleared so a log line from the previous fix cannot end the wait below at once.
    ShadowLog.clear()
    service.onLocationCallBack("location", Location("gps").apply { latitude = lat; longitude = lng })
    val request: RecordedRequest = server.takeRequest(10, TimeUnit.SECONDS)!!
    assertEquals("POST", request.method)
    assertEquals("Bearer t", request.getHeader("Authorization"))
    // Volley hands the reply to the main looper; wait until the service has read it.
    repeat(200) {
      idle()
      // A log line starting this way under the service's tag is taken as the sign that the reply
      // was handled.
      if (ShadowLog.getLogsForTag(LocationTrackingService.TAG).any { it.msg.startsWith("Post location response") }) {
        return JSONObject(request.body.readUtf8())
      }
      // Up to 200 rounds of 20 ms, about four seconds, before the wait gives up.
      Thread.sleep(20)
    }
    throw AssertionError("the reply was never read")
  }

  /** The distance filter of the updates that the controller requested. */
  private fun requestedDistance(controller: Any): Float {
    // A set listener shows that updates were requested, not only configured.
    assertNotNull(field(controller, "mLocationListener"))
    return (field(controller, "mLocationRequestBuilder") as LocationRequest.Builder).build().minUpdateDistanceMeters
  }

  @Test
  fun startStoresOptionsAndTracksInTheForeground() {
    // A distance of 25.0 should reach the location request as 25f.
    module().start(options("smallestDistanceMeters", 25.0))
    val service = runStartedService().get()

    assertTrue(storedOptions()!!.contains(server.url("/track").toString()))
    assertEquals(1337, shadowOf(service).lastForegroundNotificationId)
    val notification = shadowOf(service).lastForegroundNotification
    assertEquals(app.getString(R.string.notification_title), shadowOf(notification).contentTitle)
    assertEquals(R.drawable.ic_location_tracking, notification.smallIcon.resId)
    assertEquals(app.getString(R.string.notification_channel_name),
      notifications.getNotificationChannel(Constant.Notification.CHANNEL_ID).name)
    assertEquals(25f, requestedDistance(field(service, "mLocationRequestController")!!))
  }

  @Test
  fun eachFixIsPostedUntilTheServerSaysStop() {
    // postBody maps the placeholders to the body keys, so the fix is sent as lat and lng instead
    // of the default latitude and longitude.
    module().start(options("postBody", JavaOnlyMap.of(":lat", "lat", ":lng", "lng"), "isFakeLocation", true))
    val service = runStartedService().get()

    val body = postFix(service, 1.5, 2.5, reply = true)
    assertEquals(1.5, body.getDouble("lat"), 0.0)
    assertEquals(2.5, body.getDouble("lng"), 0.0)
    assertFalse(body.has("latitude"))
    assertTrue(body.getBoolean("is_fake_location"))
    // The time is expected as a four-digit year, month and day, then hours, minutes and seconds.
    assertTrue(body.getString("datetime").matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d""")))
    // A true reply must leave the service running and the options stored.
    assertNull(shadowOf(app).nextStoppedService)
    assertTrue(storedOptions()!!.isNotEmpty())
    // A reply without a data object is also expected to keep tracking.
    postFix(service, 1.55, 2.55, reply = null)
    assertNull(shadowOf(app).nextStoppedService)

    postFix(service, 1.6, 2.6, reply = false)
    assertEquals(LocationTrackingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    // After a false reply the stored options are an empty string, not null.
    assertEquals("", storedOptions())
  }

  @Test
  fun stopForgetsOptionsStopsTheServiceAndRemovesTheNotification() {
    val module = module()
    module.start(options())
    val controller = runStartedService()
    // Present while the service runs in the foreground.
    assertNotNull(shadowOf(notifications).getNotification(1337))

    module.stop()
    idle()
    assertEquals("", storedOptions())
    assertEquals(LocationTrackingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    // The notification is only expected to be gone once onDestroy has run.
    controller.destroy()
    assertNull(shadowOf(notifications).getNotification(1337))
  }

  @Test
  fun bootOrBatteryOkayRestartsWithTheStoredOptions() {
    module().start(options())
    idle()
    // Drops the start from module().start, so the next start found comes from the broadcast.
    shadowOf(app).clearStartedServices()

    for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_BATTERY_OKAY)) {
      // Each action should start the service again from the options stored by start.
      app.sendBroadcast(Intent(action))
      val service = runStartedService().get()
      assertEquals(1337, shadowOf(service).lastForegroundNotificationId)
      // The reloaded options post with the default coordinate keys and the stored headers.
      val body = postFix(service, 3.5, 4.5, reply = true)
      // No postBody was given, so the default keys latitude and longitude are expected, with
      // is_fake_location false.
      assertEquals(3.5, body.getDouble("latitude"), 0.0)
      assertEquals(4.5, body.getDouble("longitude"), 0.0)
      assertFalse(body.getBoolean("is_fake_location"))
    }

    // Android recreates the sticky service with a null intent.
    val recreated = Robolectric.buildService(LocationTrackingService::class.java).create().get()
    (recreated as Service).onStartCommand(null, 0, 1)
    // Even with a null intent, the service should reload the stored options and go to the
    // foreground.
    assertEquals(1337, shadowOf(recreated).lastForegroundNotificationId)

    // Delivered straight to the receiver; a low-battery broadcast should start nothing.
    LocationTrackingReceiver().onReceive(app, Intent(Intent.ACTION_BATTERY_LOW))
    idle()
    assertNull(shadowOf(app).nextStartedService)
  }

  @Test
  fun restartWithNothingStoredStops() {
    app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    val service = runStartedService().get()
    // With nothing to reload, the service should stop itself.
    assertTrue(shadowOf(service).isStoppedBySelf)
    // Started with startForegroundService, it still goes to the foreground before it stops.
    assertEquals(1337, shadowOf(service).lastForegroundNotificationId)
    // The foreground notification must be gone once the service has stopped.
    assertNull(shadowOf(notifications).getNotification(1337))
  }

  @Test
  fun notificationTakesTheHostMetaDataAndOpensTheLauncher() {
    // Sets the host's meta-data that MetaDataHelper reads, so its ids replace the library defaults
    // for title, channel name and icon.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle().apply {
      putInt("notification_title", com.alnelio.app.R.string.app_name)
      putInt("notification_channel_name", com.alnelio.app.R.string.app_name)
      putInt("location_tracking_icon", com.alnelio.app.R.drawable.bootsplash)
    }
    module().start(options())
    val notification = shadowOf(runStartedService().get()).lastForegroundNotification

    assertEquals("AlneLio", shadowOf(notification).contentTitle)
    assertEquals(com.alnelio.app.R.drawable.bootsplash, notification.smallIcon.resId)
    assertEquals("AlneLio", notifications.getNotificationChannel(Constant.Notification.CHANNEL_ID).name)
    // savedIntent is the intent wrapped in the notification's tap PendingIntent.
    val tap = shadowOf(notification.contentIntent).savedIntent
    assertEquals("com.alnelio.app.MainActivity", tap.component!!.className)
  }

  @Test
  fun controllerAsksAnActivityForPermissionThenRequestsUpdates() {
    // Denied first so the controller must ask the activity for permission.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val controller = LocationRequestController(activity)

    // While denied, this should only ask for both permissions and request no updates.
    controller.startUpdates()
    val asked = shadowOf(activity).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
      asked.requestedPermissions.toList())
    assertNull(field(controller, "mLocationListener"))

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // Asked again once granted, the updates should now be requested.
    controller.startUpdates()
    // With no distance configured, 50 is expected.
    assertEquals(50f, requestedDistance(controller))
  }

  @Test
  fun apiServicePostsToTheConfiguredUrl() {
    server.enqueue(MockResponse().setBody("{}"))
    // execute() runs the call synchronously on the test thread.
    ApiService.instance.configure(server.url("/api").toString())
      .getApi(LocationApiService::class.java)
      .postLocation(LocationApiService.Location(1.5, 2.5)).execute()

    val request = server.takeRequest(10, TimeUnit.SECONDS)!!
    // The base /api is expected to receive the post at /api/.
    assertEquals("/api/", request.path)
    val body = JSONObject(request.body.readUtf8())
    assertEquals(1.5, body.getDouble("lat"), 0.0)
    assertEquals(2.5, body.getDouble("lng"), 0.0)
  }
}
