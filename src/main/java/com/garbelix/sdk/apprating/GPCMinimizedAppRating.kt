package com.garbelix.sdk.apprating

import android.content.Context
import com.garbelix.sdk.error.GPCException

/**
 * Lets the user rate the app on the distributor's store
 *
 * @property distributorAppStore [GPCDistributorAppStore]
 */
class GPCMinimizedAppRating(private val distributorAppStore: GPCDistributorAppStore) {
    /**
     * Asks the user for confirmation, then opens the distributor's store
     */
    fun goRating(context: Context, listener: GPCAppRatingResultListener) {
        // onComplete means the user agreed, not that the store opened; a dismissed dialog calls
        // nothing, so the listener may never run.
        this.distributorAppStore.openStoreWithConfirmation(context, object : GPCDistributorAppStore.AppRatingConfirmationListener {
            override fun onOK() {
                listener.onComplete(GPCException.none())
            }

            override fun onCancel() {
                // nothing is reported when the user declines
            }
        })
    }
}
