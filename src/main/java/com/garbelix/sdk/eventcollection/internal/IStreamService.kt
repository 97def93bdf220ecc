/*
 * Contract each event stream implements: save a packet, upload, discard buffered data.
 */
package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

interface IStreamService {

    fun write(packet: EventPacket)

    fun flush()

    fun purgeBuffer()
}
