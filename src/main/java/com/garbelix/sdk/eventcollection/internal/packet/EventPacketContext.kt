package com.garbelix.sdk.eventcollection.internal.packet

/**
 * The game, player and time an event packet is made in.
 */
class EventPacketContext(val gameId: String, val userId: String?, val timestamp: Long)
