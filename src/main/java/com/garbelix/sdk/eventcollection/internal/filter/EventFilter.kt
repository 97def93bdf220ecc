package com.garbelix.sdk.eventcollection.internal.filter

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * Decides whether a client keeps a packet.
 */
interface EventFilter {

    fun isAcceptable(packet: EventPacket): Boolean
}
