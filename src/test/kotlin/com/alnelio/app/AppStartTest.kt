/*
 * Launches MainActivity as the launcher would and checks what its start leaves behind: the boot
 * splash on top of the single React root, the Play Integrity factory installed in App Check, and
 * the hide-overlay flag on its window.
 */
package com.alnelio.app

import android.Manifest
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import com.facebook.react.ReactRootView
import com.facebook.soloader.SoLoader
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun launcherActivityShowsTheSplashOverTheReactRootAndInstallsAppCheck() {
    SoLoader.setInTestMode()
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.HIDE_OVERLAY_WINDOWS)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Runs tasks posted to the main looper during start before the views are inspected.
    shadowOf(Looper.getMainLooper()).idle()

    val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
    // The last child is drawn on top, so the splash must come after the React root.
    val splash = content.getChildAt(content.childCount - 1) as ViewGroup
    assertEquals(com.zoontek.rnbootsplash.R.id.bootsplash_layout_id, splash.id)
    assertEquals(R.drawable.bootsplash, shadowOf(splash.getChildAt(0).background).createdFromResId)
    val root = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ReactRootView>().single()
    assertEquals("AlneLio", root.jsModuleName)

    // Same instance, since the factory's getInstance returns one shared object.
    assertSame(PlayIntegrityAppCheckProviderFactory.getInstance(),
      FirebaseAppCheck.getInstance().installedAppCheckProviderFactory)
    // privateFlags is a bit mask; only the hide-overlay bit is tested.
    assertNotEquals(0, activity.window.attributes.privateFlags
      and WindowManager.LayoutParams.SYSTEM_FLAG_HIDE_NON_SYSTEM_OVERLAY_WINDOWS)
  }
}
