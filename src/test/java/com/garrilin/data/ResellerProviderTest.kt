/*
 * Pins how ResellerProvider chooses logos and tabs. A reseller with a null or empty logo falls
 * back to the launcher icon. A non-empty logo becomes a UrlImage for both the top logo and the app
 * logo. With no reseller at all the app logo falls back to the icon and the top logo is null. The
 * My Shorts tab follows BanubaManager, which finds no SDK on the test classpath.
 */
package com.garrilin.data

import com.garrilin.R
import com.garrilin.models.ResourceImage
import com.garrilin.models.UrlImage
import com.garrilin.models.reseller.BasicReseller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BanubaManager

@RunWith(RobolectricTestRunner::class)
class ResellerProviderTest {

    @Test
    fun logosFallBackToTheLauncherIconWithoutAResellerLogo() {
        val icon = ResourceImage(R.mipmap.ic_launcher)
        for (reseller in listOf(BasicReseller(logo = null), BasicReseller(logo = ""))) {
            assertEquals(icon, ResellerProvider.getTopLogo(reseller))
            assertEquals(icon, ResellerProvider.getAppLogo(reseller))
        }
        // Only the wrapped string is compared; the URL is never fetched.
        val logo = "http://localhost:18089/logo.png"
        assertEquals(UrlImage(logo), ResellerProvider.getTopLogo(BasicReseller(logo = logo)))
        assertEquals(UrlImage(logo), ResellerProvider.getAppLogo(BasicReseller(logo = logo)))
        assertEquals(icon, ResellerProvider.getAppLogo(null))
        assertNull(ResellerProvider.getTopLogo(null))
    }

    @Test
    fun myShortsTabFollowsTheBanubaSdk() {
        assertFalse(BanubaManager.getInstance().isSDKIncluded)
        assertEquals(BanubaManager.getInstance().isSDKIncluded, ResellerProvider.showMyShortsInTabLayout())
    }
}
