/*
 * Builds the game's event hub client once, inside the constructor. The constructor first points
 * the recorder at the configured endpoint, then picks the minimum level from debug mode. It then
 * builds the client through the overridable createClient with that level filter, starts the
 * client, and wraps it in the log collector. flush passes straight through to the client.
 */
package com.garbelix.sdk.eventcollection

import android.content.Context
import com.garbelix.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.GPCSDKFundamental
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.AWSGameKinesisStream
import com.garbelix.sdk.eventcollection.internal.GPCEventCollectionDefaultCompatProxy
import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.sdk.eventcollection.internal.client.GameEventHubClient
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.filter.LevelEventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.DeviceUtil

/**
 * The game's event collection: a game event hub client over the game's Kinesis stream, recording
 * to the Kinesis endpoint of the settings, and the log collector the game writes through. Debug
 * logs are kept in debug mode only.
 */
open class GPCEventCollection {

    internal val client: EventHubClient

    val logCollector: GPCLogCollector

    init {
        val context = ModulesManager.getContext()
        // This runs before createClient, so the client's stream is created after the configured
        // endpoint is already the default.
        KinesisRecorderConfig.setDefaultEndpoint(GPCConfigurationManager.sharedInstance().configuration().kinesisEndpoint)
        val proxy = GPCEventCollectionDefaultCompatProxy()
        // Outside debug mode the minimum is 0+2=2. BASIC events at NONE or LEVEL_1 (levels 0 and
        // 1) are dropped, while BASIC at LEVEL_2 and every IMPORTANT or CRUCIAL event pass. In
        // debug mode, 0 keeps every level.
        val minLevel = if (GPCSDKFundamental.isDebugMode()) 0
                else GPCEventImportance.BASIC.value + GPCEventEscalation.LEVEL_2.value
        // createClient is called from init, so an override runs before any initializer of its
        // subclass. An override may use only its parameters and constants.
        client = createClient(context, proxy, arrayListOf<EventFilter>(LevelEventFilter(minLevel)))
        // Called once the client exists. SDKEventHubClient uses this hook to ask its trigger about
        // an empty packet.
        client.onEventHubInit()
        // Built last, so the collector wraps a client that has already been started.
        logCollector = GPCLogCollector(client)
    }

    protected open fun createClient(context: Context, proxy: GPCEventCollectionCompatProxy,
                                    filters: ArrayList<EventFilter>): EventHubClient {
        // No IP or event limits are passed, and the Kinesis stream is named by GAME_STREAM in
        // REGION, keyed by the proxy's game id.
        return GameEventHubClient(context,
                stream = AWSGameKinesisStream(StreamConfig(GAME_STREAM, REGION, proxy.getGameId())),
                triggerManager = UploadingTrigger(), filters = filters,
                provider = EventPacketContextProvider(proxy), ip = null,
                gameVersionName = DeviceUtil.getAppVersionName(context),
                gameVersionCode = DeviceUtil.getAppVersionCode(context).toString(),
                eventLimitConfig = null, vipsEventLimitConfig = null, proxy = proxy)
    }

    /**
     * Submits what has been recorded now, without waiting for the trigger.
     */
    fun flush() {
        client.flush()
    }

    companion object {
        const val REGION = "us-east-1"
        const val GAME_STREAM = "gpc-game-events"
        const val DEFAULT_STREAM = "gpc-default-events"
    }
}
