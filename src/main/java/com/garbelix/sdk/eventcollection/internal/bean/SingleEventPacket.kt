/*
 * Turns one event into a flat JSON record. The game id, player id and time come from a context
 * captured when the packet was made, not when it is written out.
 */
package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext
import org.json.JSONObject

/**
 * One event with the game, player and time it happened in, as one JSON record.
 */
class SingleEventPacket(
        private val context: EventPacketContext,
        event: RawEvent,
        private val ip: String?,
        level: Int,
        private val gameVersionName: String?,
        private val gameVersionCode: String?
) : EventPacket(event, level) {

    override fun stringify(): String {
        val json = JSONObject()
        json.put("event", event.name)
        json.put("level", level)
        // org.json's put with a null value stores no key. So a null data, user id, IP or game
        // version is simply absent from the record.
        json.put("data", event.data)
        json.put("game_id", context.gameId)
        json.put("user_id", context.userId)
        // Holds milliseconds, read from System.currentTimeMillis when the provider made the
        // context.
        json.put("timestamp", context.timestamp)
        json.put("ip", ip)
        json.put("game_version_name", gameVersionName)
        json.put("game_version_code", gameVersionCode)
        return json.toString()
    }
}
