package com.garbelix.sdk.eventcollection.internal.trigger

import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * Asks for a flush once batchSize packets are waiting, for a packet from urgentLevel up, or when
 * the last flush is intervalMillis old (so the first question after start flushes what an earlier
 * run left).
 */
class UploadingTrigger(
        private val batchSize: Int = 20,
        private val urgentLevel: Int = 4,
        private val intervalMillis: Long = 60_000L
) {
    private var pending = 0
    private var lastFlushMillis = 0L

    @Synchronized
    fun shouldFlush(packet: EventPacket): Boolean {
        if (packet !is EmptyEventPacket) {
            pending++
        }
        return pending >= batchSize || packet.level >= urgentLevel
                || System.currentTimeMillis() - lastFlushMillis >= intervalMillis
    }

    @Synchronized
    fun flushed(packet: EventPacket) {
        pending = 0
        lastFlushMillis = System.currentTimeMillis()
    }
}
