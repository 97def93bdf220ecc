package com.garbelix.sdk.apprating.service

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.apprating.GPCAppRatingFeedback
import com.garbelix.sdk.apprating.GPCFeedbackResultListener
import com.garbelix.sdk.apprating.GPCFeedbackWebPageURLResultListener

/**
 * The maker's app rating backend: the distributor's store (an empty distributorName asks for the
 * game's default one) and the player's feedback.
 */
interface AppRatingService {
    fun requestDistributorAppStore(
        configuration: GPCConfiguration,
        gameId: String,
        distributorName: String,
        listener: GPCAppRatingServiceListener
    )

    fun submitFeedback(ssoToken: String, gameId: String, userId: String, feedback: GPCAppRatingFeedback, listener: GPCFeedbackResultListener)

    fun requestFeedbackWebPageURL(ssoToken: String, gameId: String, userId: String, listener: GPCFeedbackWebPageURLResultListener)
}
