/*
 * Keeps the user, their last account profile, reply paging positions and the reseller in one
 * private SharedPreferences file. Each object is stored as Gson JSON under its own key. The
 * preferences are fetched from AppController.mInstance on every access, so that instance must
 * exist before first use. Writes use apply, so they reach disk in the background while later reads
 * in the same process already see them.
 */
package com.garrilin.utils

import android.content.Context
import android.content.SharedPreferences
import com.garrilin.application.AppController
import com.garrilin.models.reseller.BasicReseller
import com.garrilin.models.user.AccountProfile
import com.garrilin.models.user.User
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The app's stored state: the signed-in user and screen state kept across launches, as JSON. */
object PreferencesManager {

    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = AppController.mInstance.getSharedPreferences("garrilin_prefs", Context.MODE_PRIVATE)

    private fun <T> read(key: String, type: java.lang.reflect.Type): T? =
        prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    private fun write(key: String, value: Any?) =
        prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()

    var loggedWithSkip: Boolean
        get() = prefs.getBoolean("logged_with_skip", false)
        set(value) = prefs.edit().putBoolean("logged_with_skip", value).apply()

    fun isAutoLoginUser(): Boolean = prefs.getBoolean("auto_login_user", false)

    fun saveUser(user: User?, autoLogin: Boolean = false) {
        write("user", user)
        // The flag is written on every call, so saveUser(user) without the argument clears an
        // earlier auto-login.
        prefs.edit().putBoolean("auto_login_user", autoLogin).apply()
    }

    fun getUser(): User? = read("user", User::class.java)

    fun getLastLoggedInAccountProfile(): AccountProfile? =
        read("last_account_profile", AccountProfile::class.java)

    fun putLastLoggedInAccountProfile(profile: AccountProfile?) = write("last_account_profile", profile)

    fun getTopicCommentsRepliesPagingMap(): MutableMap<String, Int> =
        read("replies_paging_map", object : TypeToken<HashMap<String, Int>>() {}.type) ?: mutableMapOf()

    fun saveTopicCommentsRepliesPagingMap(map: Map<String, Int>) = write("replies_paging_map", map)

    fun getBasicReseller(): BasicReseller? = read("basic_reseller", BasicReseller::class.java)

    fun saveBasicReseller(reseller: BasicReseller?) = write("basic_reseller", reseller)
}
