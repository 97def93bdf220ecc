package com.garbelix.sdk.apprating

import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory

/**
 * Lets the user rate the app on the distributor's store, and send feedback to the maker
 *
 * @property distributorAppStore [GPCDistributorAppStore]
 */
class GPCStandardAppRating(
    private val distributorAppStore: GPCDistributorAppStore,
    private val proxy: GPCAppRatingCompatProxy
) {
    private val service: AppRatingService = MiscFactory.getAppRatingService()

    /**
     * Asks the user for confirmation, then opens the distributor's store
     */
    fun goRating(context: Context, listener: GPCAppRatingResultListener) {
        GPCMinimizedAppRating(distributorAppStore).goRating(context, listener)
    }

    fun submitFeedback(feedback: GPCAppRatingFeedback, listener: GPCFeedbackResultListener) {
        withSSOToken("340205", { listener.onComplete(it) }) { token ->
            service.submitFeedback(token, proxy.gameId, proxy.userId, feedback, listener)
        }
    }

    fun requestFeedbackWebPageURL(listener: GPCFeedbackWebPageURLResultListener) {
        withSSOToken("340305", { listener.onComplete(it, "") }) { token ->
            service.requestFeedbackWebPageURL(token, proxy.gameId, proxy.userId, listener)
        }
    }

    /**
     * Without a web SSO token the call ends with errorCode, wrapping the token error.
     */
    private fun withSSOToken(errorCode: String, onError: (GPCException) -> Unit, call: (String) -> Unit) {
        proxy.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, ssoToken: String?) {
                if (TextUtils.isEmpty(ssoToken)) {
                    onError(GPCException.exception(errorCode, null, "20", exception))
                } else {
                    call(ssoToken!!)
                }
            }
        })
    }
}
