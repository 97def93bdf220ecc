/*
 * Builds single-event packets whose context is taken at creation time, and hooks into the parent
 * client's life cycle. At start it asks for a flush with an empty packet. On a game id change it
 * flushes, and it ignores player and session changes.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.bean.SingleEventPacket
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import java.util.ArrayList

/**
 * The SDK's own events, named with the "sdk." prefix. Like the game client, it asks its trigger
 * at start and flushes when the game id changes; player and session changes need nothing.
 */
open class SDKEventHubClient(
        activity: Activity?, context: Context,
        mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
        stream: IStreamService?,
        triggerManager: UploadingTrigger, filters: ArrayList<EventFilter>? = null,
        provider: EventPacketContextProvider,
        ip: String?, gameVersionName: String?, gameVersionCode: String?,
        eventLimitConfig: EventLimitConfig?, vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
        proxy: GPCEventCollectionCompatProxy
) : EventHubClient(
        context, mode, stream,
        triggerManager, filters, provider,
        ip, gameVersionName, gameVersionCode, eventLimitConfig, vipsEventLimitConfig,
        proxy = proxy
) {
    /**
     * A fresh context per packet stamps each event with the game id, player id and time at the
     * moment it is packaged.
     */
    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {
        return SingleEventPacket(provider.createEventPacketContext(), event, ip,
                level, gameVersionName, gameVersionCode)
    }

    override fun onEventHubInit() {
        // An EmptyEventPacket adds nothing to UploadingTrigger's pending count, and its level 0 is
        // below the default urgent level 4. On that trigger only the interval check can be true,
        // and it is true on the first call because lastFlushMillis starts at 0.
        shouldFlush(EmptyEventPacket())
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        // Packets already made carry the older game id in their context. Flushing here sends them
        // before packets of the new game id are added.
        flush()
    }

    /**
     * Nothing to do when the player is about to change.
     */
    override fun onUserIdChange(olderUserId: String?, newUserId: String) {
    }

    override fun onUserIdChanged(olderUserId: String?, newUserId: String) {
    }

    /**
     * Session changes do not affect these packets.
     */
    override fun onSessionIdChange(original: String?, current: String) {
    }

    override val prefix: String
        get() = PREFIX_SDK
}
