/*
 * Reseller id, logo and button color, all optional; ResellerRepository returns it from
 * preferences.
 */
package com.garrilin.models.reseller

data class BasicReseller(
    val id: String? = null,
    val logo: String? = null,
    val buttonColor: String? = null
)
