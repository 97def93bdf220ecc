/*
 * Swaps in a DefaultEventHubClient bound to DEFAULT_STREAM in place of the game stream. Everything
 * else, including endpoint setup, the level filter, the start hook and the log collector, runs in
 * the parent's constructor around this override.
 */
package com.garbelix.sdk.eventcollection

import android.content.Context
import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.eventcollection.internal.client.DefaultEventHubClient
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.DeviceUtil

/**
 * Event collection over the SDK's default stream: its events and logs are named with the "sdk."
 * prefix.
 */
class GPCExperimentalEventCollection : GPCEventCollection() {

    /**
     * Runs during GPCEventCollection's init, before this class is fully built, so it uses only its
     * arguments and the companion constants.
     */
    override fun createClient(context: Context, proxy: GPCEventCollectionCompatProxy,
                              filters: ArrayList<EventFilter>): EventHubClient {
        // The activity is null. Here the stream is given as a StreamConfig rather than as a stream
        // object.
        return DefaultEventHubClient(null, context,
                triggerManager = UploadingTrigger(), filters = filters,
                provider = EventPacketContextProvider(proxy), ip = null,
                gameVersionName = DeviceUtil.getAppVersionName(context),
                gameVersionCode = DeviceUtil.getAppVersionCode(context).toString(),
                eventLimitConfig = null, vipsEventLimitConfig = null, proxy = proxy,
                stream = StreamConfig(DEFAULT_STREAM, REGION, proxy.getGameId()))
    }
}
