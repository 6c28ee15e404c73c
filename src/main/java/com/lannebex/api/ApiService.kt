/*
 * Keeps one shared Retrofit instance and rebuilds it only when configure gets a base URL that
 * differs from the stored one. configure must run before getApi, because retrofit is lateinit and
 * reading it first throws UninitializedPropertyAccessException.
 */
package com.lannebex.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiService private constructor() {
    private var baseUrl = ""

    lateinit var retrofit: Retrofit

    fun configure(baseUrl: String): ApiService {
        if (this.baseUrl != baseUrl) {
            this.baseUrl = baseUrl
            // Retrofit rejects a base URL that has a path but no trailing slash, so one is
            // appended when missing.
            if (!baseUrl.endsWith("/")) {
                this.baseUrl += "/"
            }

            val loggingInterceptor = HttpLoggingInterceptor()
            // set your desired log level. May also be
            // set with Level.HEADERS or Level.BODY
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

            val httpClient = OkHttpClient.Builder()

            // add logging as last interceptor
            httpClient.addInterceptor(loggingInterceptor)

            retrofit = Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
        }
        // Returning this allows chaining, as in
        // instance.configure(url).getApi(SomeApi::class.java).
        return this
    }

    fun <T> getApi(type: Class<T>): T {
        return retrofit.create(type)
    }

    companion object {
        /**
         * Shared by every caller, so a configure call with a new URL changes the client for all of
         * them.
         */
        val instance = ApiService()
    }
}
