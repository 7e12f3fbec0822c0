/*
 * Builds the Retrofit client once and hands out its single ApiAuthInterface. The first getInstance
 * call needs AppController.onCreate to have run, since the base URL is read through mInstance.
 */
package com.garrilin.api

import com.garrilin.R
import com.garrilin.application.AppController
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's one Retrofit client for its backend, at the base URL of the string resource api_base_url. */
class RetrofitManager private constructor() {

    /**
     * Retrofit rejects a base URL that does not end in '/', so the resource value must end with
     * one.
     */
    val apiAuthInterface: ApiAuthInterface = Retrofit.Builder()
        .baseUrl(AppController.mInstance.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiAuthInterface::class.java)

    companion object {
        @Volatile
        private var instance: RetrofitManager? = null

        @JvmStatic
        fun getInstance(): RetrofitManager =
            instance ?: synchronized(this) { instance ?: RetrofitManager().also { instance = it } }
    }
}
