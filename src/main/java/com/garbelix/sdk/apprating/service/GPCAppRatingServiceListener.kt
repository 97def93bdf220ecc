package com.garbelix.sdk.apprating.service

import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.error.GPCException

interface GPCAppRatingServiceListener {
    /**
     * appStore is null when exception is occurred.
     */
    fun onResponse(exception: GPCException, appStore: GPCDistributorAppStore?)
}
