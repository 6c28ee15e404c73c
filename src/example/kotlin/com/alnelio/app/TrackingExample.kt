/*
 * Runs the whole app once and prints each stage rather than asserting, so its output is read by
 * eye. MainActivity is launched and settled first. Then the tracking module is built from the
 * package MainApplication registers and pointed at a local MockWebServer. Calling start only
 * records a service intent, which is turned into a running LocationTrackingService by hand. Its
 * foreground notification is printed and two fixes are pushed through it, each of which must reach
 * the server. After stop, the service is destroyed and the notifications still shown are counted.
 */
package com.alnelio.app

import android.Manifest
import android.app.NotificationManager
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import com.lannebex.LocationTrackingModule
import com.lannebex.LocationTrackingPackage
import com.lannebex.service.LocationTrackingService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The app started as Android starts it, under Robolectric, then the JavaScript side's part: the
 * LocationTracking module called as a script would. Google Play services is not here, so the two
 * fixes are handed in where the location controller hands them on.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingExample {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    // Set before the activity builds the React host, which would otherwise try to load native
    // libraries.
    SoLoader.setInTestMode()
    shadowOf(app).grantPermissions(Manifest.permission.HIDE_OVERLAY_WINDOWS,
      Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
    // single() fails unless exactly one direct child of the content view is a ReactRootView.
    val root = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ReactRootView>().single()
    val splash = activity.findViewById<View>(com.zoontek.rnbootsplash.R.id.bootsplash_layout_id)
    println("== ${activity.javaClass.simpleName} started in ${app.javaClass.simpleName}: React root for \"${root.jsModuleName}\", boot splash shown: ${splash != null}")

    val server = MockWebServer()
    // Port 0 lets the system pick a free port; the URL below reuses the same address and that
    // port.
    server.start(InetAddress.getByName("127.0.0.1"), 0)
    val url = "http://127.0.0.1:${server.port}/locations"
    // One reply per fix; each tells the service to keep tracking, so it is not stopped between the
    // two.
    repeat(2) { server.enqueue(MockResponse().setBody("""{"data":{"is_continue_tracking":true}}""")) }
    // Built from a fresh ReactApplicationContext, so this module is not the instance the running
    // React host holds.
    val module = (app as ReactApplication).reactNativeHost.reactInstanceManager.packages
      .filterIsInstance<LocationTrackingPackage>().single()
      .createNativeModules(ReactApplicationContext(app)).single() as LocationTrackingModule

    println("== LocationTracking.start({url: '$url', ...})")
    module.start(JavaOnlyMap.of("url", url, "method", "POST",
      "headers", JavaOnlyMap.of("Authorization", "Bearer example"),
      "postBody", JavaOnlyMap.of(":lat", "lat", ":lng", "lng"), "smallestDistanceMeters", 10.0))
    shadowOf(Looper.getMainLooper()).idle()
    // Robolectric only records the start intent; building the service from it runs onCreate and
    // onStartCommand as Android would.
    val service = Robolectric.buildService(LocationTrackingService::class.java, shadowOf(app).nextStartedService)
      .create().startCommand(0, 1)
    val notification = shadowOf(service.get()).lastForegroundNotification
    println("== notification ${shadowOf(service.get()).lastForegroundNotificationId}: ${shadowOf(notification).contentTitle}")

    for ((lat, lng) in listOf(48.8566 to 2.3522, 48.8584 to 2.2945)) {
      service.get().onLocationCallBack("location", Location("fused").apply { latitude = lat; longitude = lng })
      // Waits up to ten seconds; a fix that never reaches the server leaves null and fails here.
      val request = server.takeRequest(10, TimeUnit.SECONDS)!!
      println("== server received ${request.method} ${request.path} (${request.getHeader("Authorization")}): ${request.body.readUtf8()}")
    }

    println("== LocationTracking.stop()")
    module.stop()
    // Idled so the stop request is recorded before it is checked.
    shadowOf(Looper.getMainLooper()).idle()
    println("== service stopped: ${shadowOf(app).nextStoppedService != null}")
    service.destroy()
    val active = app.getSystemService(NotificationManager::class.java)!!.activeNotifications.size
    println("== notifications shown: $active")
    server.shutdown()
  }
}
