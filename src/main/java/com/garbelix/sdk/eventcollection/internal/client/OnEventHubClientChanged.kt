/*
 * Single-method callback that receives an EventHubClient through onChanged.
 */
package com.garbelix.sdk.eventcollection.internal.client

interface OnEventHubClientChanged {
    fun onChanged(client: EventHubClient)
}
