/*
 * Restarts the location tracking service when the device finishes booting or reports that the
 * battery is okay again. Other actions, a null context and a null action are all ignored.
 */
package com.lannebex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.lannebex.service.LocationTrackingService

class LocationTrackingReceiver : BroadcastReceiver() {

  companion object {
    val TAG = LocationTrackingReceiver::class.java.simpleName
  }

  /**
   * Returns false for a null context, which lets onReceive use context!! without risk of a null.
   */
  private fun shouldRestartTrackingService(context: Context?, intent: Intent?): Boolean {
    if (context == null) return false
    return intent?.action != null
      && (intent.action == Intent.ACTION_BOOT_COMPLETED
      || intent.action == Intent.ACTION_BATTERY_OKAY)
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    if (shouldRestartTrackingService(context,intent)) {
      // The restart intent carries no options. The service decides from stored options whether it
      // keeps running.
      LocationTrackingService.tryRestart(context!!)
      Log.d(TAG, "Restart location tracking service")
    }
  }
}
