/*
 * The class is sealed, so a when over ResourceImage and UrlImage needs no else branch.
 */
package com.garrilin.models

/** Where an image comes from: a bundled resource or a URL. */
sealed class ImageSource

data class ResourceImage(val resId: Int) : ImageSource()

data class UrlImage(val url: String) : ImageSource()
