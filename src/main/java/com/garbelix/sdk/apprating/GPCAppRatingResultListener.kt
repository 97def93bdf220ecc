package com.garbelix.sdk.apprating

import com.garbelix.sdk.error.GPCException

/**
 * Callback interface for the result of a rating call
 */
fun interface GPCAppRatingResultListener {
    /**
     * while the sdk completes an api call, it tells back the result regardless of the happening errors
     *
     * @param exception [GPCException]
     */
    fun onComplete(exception: GPCException)
}
