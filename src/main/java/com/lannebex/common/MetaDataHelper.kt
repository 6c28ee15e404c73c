/*
 * Looks up integer resource ids in the application's manifest meta-data through one shared
 * instance, falling back to the caller's default.
 */
package com.lannebex.common

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads resource ids that the host app's manifest gives as application meta-data
 * (android:resource), so the host can override this package's defaults.
 */
class MetaDataHelper private constructor() {

  /**
   * The resource id given under [name], or [defaultId] when the manifest gives none.
   */
  fun getIdRes(context: Context, name: String, defaultId: Int): Int {
    val metaData = context.packageManager
      .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    // metaData is null when the manifest declares none, and a missing key also gives defaultId.
    return metaData?.getInt(name, defaultId) ?: defaultId
  }

  companion object {
    private val instance = MetaDataHelper()

    fun getInstance(): MetaDataHelper {
      return instance
    }
  }
}
