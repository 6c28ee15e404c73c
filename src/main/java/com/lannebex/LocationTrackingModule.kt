/*
 * Exposes start and stop to React Native JavaScript and hands each call, on the UI thread, to
 * LocationTrackingService together with the React application context. start first wraps the
 * JavaScript options map in a LocationTrackingOption.
 */
package com.lannebex

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.lannebex.model.LocationTrackingOption
import com.lannebex.service.LocationTrackingService

class LocationTrackingModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  /**
   * RN Native Module for Start Location Tracking
   * @param networkOptions: network options
   */
  @ReactMethod
  fun start(networkOptions: ReadableMap?) {
    // Posting to the UI thread makes the service call run there, whatever thread the bridge calls
    // this method on. A null map makes the !! below throw inside that posted block.
    UiThreadUtil.runOnUiThread {
      val option = LocationTrackingOption(networkOptions!!)
      LocationTrackingService.start(reactApplicationContext, option)
    }
  }

  /**
   * RN Native Module for Stop Location Tracking
   */
  @ReactMethod
  fun stop() {
    UiThreadUtil.runOnUiThread {
      LocationTrackingService.stop(reactApplicationContext)
    }
  }

  companion object {
    /**
     * JavaScript looks the module up under this name in NativeModules.
     */
    const val NAME = "LocationTracking"
  }
}
