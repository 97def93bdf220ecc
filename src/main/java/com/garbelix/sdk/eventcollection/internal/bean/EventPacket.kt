package com.garbelix.sdk.eventcollection.internal.bean

/**
 * What a stream records: an event at its level, written out by stringify.
 */
abstract class EventPacket(val event: RawEvent, val level: Int) {

    abstract fun stringify(): String
}
