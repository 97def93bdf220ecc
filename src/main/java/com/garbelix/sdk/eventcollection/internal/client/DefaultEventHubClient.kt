/*
 * Builds an SDKEventHubClient whose stream is an AWSDefaultKinesisStream created from the given
 * StreamConfig. Every other argument is passed through to the parent unchanged, and the class adds
 * no behaviour of its own beyond its log tag.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import java.util.ArrayList

/**
 * The activity may be null. The mode defaults to Normal and the filters default to null, which
 * means no events are filtered out.
 */
class DefaultEventHubClient(
        activity: Activity?, context: Context,
        mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
        triggerManager: UploadingTrigger, filters: ArrayList<EventFilter>? = null,
        provider: EventPacketContextProvider,
        ip: String?, gameVersionName: String?, gameVersionCode: String?,
        eventLimitConfig: EventLimitConfig?, vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
        proxy: GPCEventCollectionCompatProxy, stream: StreamConfig
) : SDKEventHubClient(
        activity, context, mode,
        AWSDefaultKinesisStream(stream),
        triggerManager,
        filters, provider,
        ip, gameVersionName, gameVersionCode, eventLimitConfig, vipsEventLimitConfig,
        proxy
) {
    companion object {
        const val TAG = "DefaultEventHubClient"
    }
}
