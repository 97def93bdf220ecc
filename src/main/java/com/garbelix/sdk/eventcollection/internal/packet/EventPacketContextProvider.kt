package com.garbelix.sdk.eventcollection.internal.packet

import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy

/**
 * Makes each packet's context from the proxy at the time of the event.
 */
class EventPacketContextProvider(private val proxy: GPCEventCollectionCompatProxy) {

    fun createEventPacketContext(): EventPacketContext =
            EventPacketContext(proxy.getGameId(), proxy.getUserID(), System.currentTimeMillis())
}
