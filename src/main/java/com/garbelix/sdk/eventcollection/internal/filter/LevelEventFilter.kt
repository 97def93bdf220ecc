package com.garbelix.sdk.eventcollection.internal.filter

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * Keeps packets from the given level up.
 */
class LevelEventFilter(private val minLevel: Int) : EventFilter {

    override fun isAcceptable(packet: EventPacket): Boolean = packet.level >= minLevel
}
