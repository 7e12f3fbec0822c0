// Stands in for the app's login, which this part of the app lacks: it stores one of the backend
// stand-in's profiles as the signed-in user, the way a login stores the user it gets back.
package com.garrilin.standin

import com.garrilin.models.user.AccountProfile
import com.garrilin.models.user.User
import com.garrilin.utils.PreferencesManager

object SignInStandIn {
    fun signIn(profileId: String) {
        val profile = BackendStandIn.profiles.first { it.id == profileId }
        PreferencesManager.saveUser(
            User(
                id = profile.id,
                name = profile.name,
                image = profile.image,
                insideCommunityAdmin = profile.admin,
                accountProfiles = listOf(AccountProfile(profile.id, profile.name, profile.image))
            )
        )
        PreferencesManager.loggedWithSkip = false
    }
}
