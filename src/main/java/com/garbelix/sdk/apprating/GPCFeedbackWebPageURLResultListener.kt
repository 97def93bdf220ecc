/*
 * Callback that delivers a feedback web page URL together with the call's outcome.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.error.GPCException

interface GPCFeedbackWebPageURLResultListener {
    fun onComplete(exception: GPCException, url: String)
}
