/*
 * A user with an optional list of account profiles, each a smaller record of id, name and image.
 * Every field is nullable and defaults to null.
 */
package com.garrilin.models.user

data class User(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null,
    val insideCommunityAdmin: Boolean? = null,
    val insideCommunityDisplayNameColor: String? = null,
    val accountProfiles: List<AccountProfile>? = null
)

data class AccountProfile(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null
)
