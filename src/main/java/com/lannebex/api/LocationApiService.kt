/*
 * Retrofit call that posts one lat and lng pair; the test expects a base ending in /api to receive
 * it at /api/.
 */
package com.lannebex.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Posts a location as the JSON body to the base URL given to ApiService.configure.
 */
interface LocationApiService {
    @POST(".")
    fun postLocation(@Body location: Location): Call<ResponseBody>

    data class Location(val lat: Double, val lng: Double)
}
