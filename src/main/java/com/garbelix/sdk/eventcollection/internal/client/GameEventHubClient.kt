/*
 * Game-side client that wraps each event in a SingleEventPacket and marks its name with the
 * "game." prefix. Each packet carries a fresh context from the provider, along with the IP, the
 * level and both game version fields. At init it runs the flush check once, using an
 * EmptyEventPacket. A change of game id forces a flush, while the user and session hooks do
 * nothing.
 */
package com.garbelix.sdk.eventcollection.internal.client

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
import com.garbelix.util.LogUtils
import java.util.ArrayList

class GameEventHubClient(
        context: Context,
        mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
        stream: IStreamService? = null,
        triggerManager: UploadingTrigger,
        filters: ArrayList<EventFilter>? = null,
        provider: EventPacketContextProvider,
        ip : String?,
        gameVersionName: String?, gameVersionCode: String?,
        eventLimitConfig: EventLimitConfig?, vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
        proxy: GPCEventCollectionCompatProxy
) : EventHubClient(
        context, mode, stream,
        triggerManager, filters, provider,
        ip, gameVersionName, gameVersionCode, eventLimitConfig, vipsEventLimitConfig,
        proxy = proxy
) {
    companion object {
        private const val TAG = "GameEventHubClient"
    }

    /**
     * The provider is asked for a new context on every call, so packets do not share one context.
     */
    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {
        return SingleEventPacket(provider.createEventPacketContext(), event, ip,
                level, gameVersionName, gameVersionCode)
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // Passing an EmptyEventPacket lets the trigger decide, right after init, whether to flush
        // without needing a real event. As in shouldFlush, this flushes only in Normal mode.
        shouldFlush(EmptyEventPacket())
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        // This calls flush() directly, so it runs in every mode and does not call
        // triggerManager.flushed().
        flush()
    }

    /**
     * User and session id changes do not cause a flush for this client.
     */
    override fun onUserIdChange(olderUserId: String?, newUserId: String) {

    }

    override fun onUserIdChanged(olderUserId: String?, newUserId: String) {

    }

    override fun onSessionIdChange(original: String?, current: String) {

    }

    override val prefix: String
        get() = PREFIX_GAME
}
