package com.garbelix.sdk.norlaro

class GPCAgreementType {
    companion object {
        const val GPCAgreementTermsOfService = 1
        const val GPCAgreementPrivacyPolicy = 2
        const val GPCAgreementTermsOfSubscription = 3
        /**
         * Codes are not contiguous: this one is 100, set apart from 1 to 3.
         */
        const val GPCAgreementPersonalInformationCollection = 100
    }
}
