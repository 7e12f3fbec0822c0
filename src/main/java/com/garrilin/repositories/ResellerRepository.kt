/*
 * Returns whatever PreferencesManager holds, possibly null, without any network call.
 */
package com.garrilin.repositories

import com.garrilin.models.reseller.BasicReseller
import com.garrilin.utils.PreferencesManager

object ResellerRepository {
    fun getCachedBasicReseller(): BasicReseller? = PreferencesManager.getBasicReseller()
}
