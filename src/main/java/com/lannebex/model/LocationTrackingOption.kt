/*
 * Builds the tracking settings from a React Native map: request headers, target url and method, an
 * optional minimum distance, the body field names for latitude and longitude, and a fake-location
 * flag. The object is Serializable so it can travel as an Intent extra. toString and fromJson turn
 * it into Gson JSON and back so it can be stored and reloaded later.
 */
package com.lannebex.model

import android.util.Log
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import java.io.Serializable
import java.util.HashMap

class LocationTrackingOption(option: ReadableMap): Serializable {
    /**
     * Starts as an empty HashMap that init fills through a cast. Every header value is turned into
     * text with toString.
     */
    private var mHeaders: Map<String, String>? = HashMap<String, String>()

    val headers: Map<String, String>? get() = mHeaders
    /**
     * Stays "latitude" unless postBody has a ":lat" key. For example, postBody {":lat": "y"} makes
     * the body field "y".
     */
    var latParam: String? = "latitude"
    var lngParam: String? = "longitude"
    var url: String?
    var method: String?
    var smallestDistanceMeters: Double? = null
    var isFakeLocation = false

    init {
        if (option.hasKey("headers")) {
            val map = option.getMap("headers")!!
            val iterator = map.entryIterator
            while (iterator.hasNext()) {
                val (key, value) = iterator.next()
                (mHeaders as HashMap<String, String>)[key] = value.toString()
                // Header values may carry credentials, so only the name is logged
                Log.d("LocationTrackingOption", "Header: $key")
            }
        }

        url = option.getString("url")
        method = option.getString("method")

        if (option.hasKey("smallestDistanceMeters")) {
            smallestDistanceMeters = option.getDouble("smallestDistanceMeters")
        }

        // Only the ":lat" and ":lng" keys of postBody are read, as names for the body fields.
        // Other keys in postBody are ignored.
        if (option.hasKey("postBody")) {
            val map = option.getMap("postBody")!!
            if (map.hasKey(":lat")) {
                latParam = map.getString(":lat")
            }
            if (map.hasKey(":lng")) {
                lngParam = map.getString(":lng")
            }
        }

        if (option.hasKey("isFakeLocation")) {
            isFakeLocation = option.getBoolean("isFakeLocation")
        }
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Gson fills the fields straight from the stored JSON, which is the text that toString
         * wrote.
         */
        fun fromJson(json: String): LocationTrackingOption {
            return Gson().fromJson(json, LocationTrackingOption::class.java)
        }
    }
}
