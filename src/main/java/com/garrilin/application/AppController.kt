/*
 * Keeps the Application instance and the text map from assets/strings.json in static fields. Both
 * are set in onCreate, which runs before any activity starts.
 */
package com.garrilin.application

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        // The app's texts ship as one flat JSON object of key -> text.
        stringsMap = assets.open("strings.json").bufferedReader().use {
            Gson().fromJson(it, object : TypeToken<HashMap<String, String>>() {}.type)
        }
    }

    companion object {
        @JvmStatic
        lateinit var mInstance: AppController

        @JvmField
        var stringsMap: HashMap<String, String> = HashMap()

        @JvmStatic
        fun getStringsMap(): HashMap<String, String> = stringsMap
    }
}
