/*
 * Answers per-reseller feature and branding questions with no stored state, so its methods can be
 * called in any order. Each flag method matches a fixed reseller id string in a when expression
 * against lists of ids that switch the feature on or off, and otherwise uses the else default. The
 * two logo methods instead build an ImageSource, falling back from a reseller URL to the launcher
 * icon. getAppLogo reads resources from the running AppController instance, and
 * showMyShortsInTabLayout defers to BanubaManager.
 */
package com.garrilin.data

import com.garrilin.R
import com.garrilin.application.AppController
import com.garrilin.models.ImageSource
import com.garrilin.models.ResourceImage
import com.garrilin.models.UrlImage
import com.garrilin.models.reseller.BasicReseller

import unnamed.BanubaManager

object ResellerProvider {
    
    fun checkTermsPrivacyUpdate(): Boolean {
        // The subject matches none of the listed ids, so the else branch decides the result, as in
        // every flag below.
        return when ("5a39998f9738ebbb513c8c78") {
            "61290efae4b0304f3eb75567" -> true
            else -> false
        }
    }

    /**
     * A null reseller yields null here, unlike getAppLogo. A null or empty logo string gives the
     * launcher icon, and any other string is wrapped as a UrlImage.
     */
    fun getTopLogo(reseller: BasicReseller?): ImageSource? {
        AppController.mInstance
        return when ("5a39998f9738ebbb513c8c78") {
            else -> reseller?.let {
                val logo = it.logo
                if (logo.isNullOrEmpty()) {
                    ResourceImage(R.mipmap.ic_launcher)
                } else {
                    UrlImage(logo)
                }
            }
        }
    }

    fun showInsideIQOnStartup(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> {
                false
            }
        }
    }
    
    fun showAppNameAsTitleForHome(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    fun showEventsInEpgTab(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    /**
     * Returns the bundled app_logo drawable if present, otherwise the reseller logo
     * or the launcher icon as a fallback
     */
    fun getAppLogo(reseller: BasicReseller?): ImageSource {
        val instance = AppController.mInstance
        // getIdentifier returns 0 when this package bundles no drawable named app_logo, which
        // sends control to the reseller fallback below.
        val identifier = instance.resources.getIdentifier(
            "app_logo",
            "drawable",
            instance.packageName
        )

        return if (identifier != 0)
            ResourceImage(identifier)
        else {
            // A null reseller or a null logo reaches the elvis launcher icon, and an empty logo
            // gives the same icon, so this method never returns null.
            reseller?.logo?.let {
                if (it.isEmpty()) {
                    ResourceImage(R.mipmap.ic_launcher)
                } else {
                    UrlImage(it)
                }
            } ?: ResourceImage(R.mipmap.ic_launcher)
        }
    }

    fun showPlansRedirectLink(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> {
                true
            }
        }
    }

    fun enableInsideAdOverChat(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> {
                true
            }
        }
    }

    fun showWhatsAppIcon(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> {
                false
            }
        }
    }
    
    fun showSubscriptionFragment(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }
    
    fun showOver18PopUp(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            "61290efae4b0304f3eb75567" -> true
            else -> false
        }
    }

    fun showMyShortsInTabLayout(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> {
                // This return leaves the function directly, so the tab's visibility follows
                // BanubaManager's isSDKIncluded flag.
                return BanubaManager.getInstance().isSDKIncluded
            }
        }
    }

    /**
     * Only the two listed ids turn the admin welcome background off; every other id, this one
     * included, keeps it on.
     */
    fun useAdminWelcomeBackground(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            "611fd870e4b03ec37aae6e5e", "61290efae4b0304f3eb75567" -> false
            else -> true
        }
    }

    fun shouldCheckPlaylist(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    /**
     * Facebook stays enabled for every id except the two listed.
     */
    fun isFbEnabled(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            "659d6a47e4b04b818b125a4f", "559ff7ade4b0d0aff40888dd" -> false
            else -> true
        }
    }

    fun hasToBeThirteenToRegister(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    /**
     * Four ids opt out of in-app purchase; the subject is not among them, so this returns true.
     */
    fun usesInAppPurchase(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            "67aa1f5f8f08764261832e0f",
            "67afc6258f0849e7e502973e",
            "665489308f0895bfb0a92709",
            "6361cf81e4b00c6a81f8f316" -> false
            else -> true
        }
    }

    fun useAdminButtonColorOnLogin(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> true
        }
    }

    fun isAppDesignedForChildren(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    /**
     * The extended check is turned off only for the two listed ids, so this one gets true.
     */
    fun supportsExtendedFc(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            "611fd870e4b03ec37aae6e5e", "5eeb91e42cdca62e50fecb2e" -> false
            else -> true
        }
    }

    fun showBanubaMasks(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> true
        }
    }

    fun showBgImageForEmptyList(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    fun shouldSendAccountProfileId(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> true
        }
    }

    fun isCableOperatorLoginEnabled(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    fun isPinRequiredOnLogin(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }

    fun usesMyLibrary(): Boolean {
        return when ("5a39998f9738ebbb513c8c78") {
            else -> false
        }
    }
}
