package com.garbelix.sdk.eventcollection.internal.bean

/**
 * No event: lets a client ask its trigger without writing anything.
 */
class EmptyEventPacket : EventPacket(RawEvent("", null), 0) {

    override fun stringify(): String = "{}"
}
