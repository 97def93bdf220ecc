/*
 * Runnable that delivers one event package to the event hub client when an executor runs it.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.util.LogUtils

class EventSendTask(
        private val client: EventHubClient?,
        private val eventPackage: EventPackage
) : Runnable {

    override fun run() {
        // With a null client the package is dropped with only a warning.
        if (client == null) {
            LogUtils.w("GPCEventCollector", "EventCollection has not inited")
            return
        }

        client.send(eventPackage)
    }
}
