/*
 * Turns a rating status into a review offer for the caller. requestReview reports Disable mode at
 * once. Otherwise it asks the app rating service for the distributor app store, passing the shared
 * configuration, the proxy's game id and an empty distributor name. A successful response is
 * wrapped by mode: Standard gets a GPCStandardAppRating holding the current proxy, and any other
 * mode gets a GPCMinimizedAppRating. The proxy is read when the request goes out and again when
 * the response arrives, so setCompatProxy should be called before requestReview.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.apprating.service.GPCAppRatingServiceListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory

class GPCAppRating(private val appRatingStatus: GPCAppRatingStatus) {
    private val service: AppRatingService = MiscFactory.getAppRatingService()

    private var proxy: GPCAppRatingCompatProxy? = GPCAppRatingDefaultCompatProxy()

    private fun requestDefaultAppStore(listener: GPCAppRatingListener) {
        // Always sends an empty distributor name, so the service alone decides which store is
        // returned.
        this.fetchDistributorAppStore("", listener)
    }

    fun requestReview(listener: GPCRequestReviewListener) {
        if (this.appRatingStatus.mode == GPCAppRatingMode.Disable) {
            listener.onDisabled(this.appRatingStatus)
        } else {
            this.requestDefaultAppStore(object : GPCAppRatingListener {
                override fun onFinish(exception: GPCException, appStore: GPCDistributorAppStore?) {
                    when {
                        // A missing store with no exception still goes to onError, which then
                        // receives that non-occurred exception.
                        !exception.isOccurred && appStore != null -> {
                            if (appRatingStatus.mode == GPCAppRatingMode.Standard) {
                                listener.onStandardModeEnabled(GPCStandardAppRating(appStore, proxy!!))
                            } else {
                                listener.onMinimizedModeEnabled(GPCMinimizedAppRating(appStore))
                            }
                        }

                        else -> listener.onError(exception)
                    }
                }
            })
        }
    }

    fun setCompatProxy(proxy: GPCAppRatingCompatProxy) {
        this.proxy = proxy
    }

    private fun fetchDistributorAppStore(distributorName: String, listener: GPCAppRatingListener) {
        this.service.requestDistributorAppStore(GPCConfigurationManager.sharedInstance().configuration(), proxy!!.gameId, distributorName, object : GPCAppRatingServiceListener {
            override fun onResponse(exception: GPCException, appStore: GPCDistributorAppStore?) {
                listener.onFinish(exception, appStore)
            }
        })
    }

    interface GPCAppRatingListener {
        fun onFinish(exception: GPCException, appStore: GPCDistributorAppStore?)
    }

    interface GPCRequestReviewListener {
        fun onDisabled(appRatingStatus: GPCAppRatingStatus)
        fun onMinimizedModeEnabled(minimizedAppRating: GPCMinimizedAppRating)
        fun onStandardModeEnabled(standardAppRating: GPCStandardAppRating)
        fun onError(exception: GPCException)
    }
}
