/*
 * Wraps the private "saved_location_data" SharedPreferences file behind one shared instance. It
 * offers string get and set, removal of one key and clearing of the whole file. Every write uses
 * commit, so it writes synchronously and returns once the value is stored.
 */
package com.lannebex.common

import android.content.Context
import android.content.SharedPreferences

class LocalStorageService private constructor() {

  private fun getPrefEditor(context: Context): SharedPreferences.Editor {
    return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
      .edit()
  }

  private fun getPref(context: Context): SharedPreferences {
    return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
  }

  fun setString(context: Context, key: String, value: String) {
    getPrefEditor(context).putString(key, value).commit()
  }

  fun getString(context: Context, key: String): String? {
    // A missing key yields the default "" rather than null.
    return getPref(context).getString(key, "")
  }

  fun remove(context: Context, key: String) {
    getPrefEditor(context).remove(key).commit()
  }

  fun clear(context: Context) {
    getPrefEditor(context).clear().commit()
  }

  companion object {
    const val PREF_NAME = "saved_location_data"

    var instance = LocalStorageService()
  }
}
