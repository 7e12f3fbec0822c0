/*
 * Every property reads PreferencesManager again, so it always reflects the latest saved user and
 * profile. Name and image fall back to the user's own fields when the profile lacks them or there
 * is none.
 */
package com.garrilin.utils

import com.garrilin.models.user.AccountProfile

/** The signed-in user's current account profile: the last one used, else the user's first. */
object UserUtil {

    private val currentProfile: AccountProfile?
        get() = PreferencesManager.getLastLoggedInAccountProfile()
            ?: PreferencesManager.getUser()?.accountProfiles?.firstOrNull()

    val accountProfileId: String?
        get() = currentProfile?.id

    fun getUserProfileId(): String? = accountProfileId

    fun getUserName(): String? = currentProfile?.name ?: PreferencesManager.getUser()?.name

    fun getUserImage(): String? = currentProfile?.image ?: PreferencesManager.getUser()?.image
}
