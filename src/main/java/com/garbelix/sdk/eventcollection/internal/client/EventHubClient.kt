/*
 * Base client that turns raw events into packets, drops the ones any filter rejects, prefixes
 * their names and writes them to an optional stream. A call to send(EventPackage) checks the name
 * and importance, then hands off to send(event, escalation, importance). That method checks the
 * mode, asks the subclass for a packet, filters it, prefixes it, writes it and finally asks the
 * trigger whether to flush. Subclasses supply the packet type, the prefix and the lifecycle hooks.
 * When the stream is null, every write, flush and purge does nothing.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils
import java.util.ArrayList

abstract class EventHubClient(
    var context: Context,
    private val mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private val stream: IStreamService? = null,
    var triggerManager: UploadingTrigger,
    var filters: ArrayList<EventFilter>? = null,
    var provider: EventPacketContextProvider,
    var ip: String?,
    var gameVersionName: String?, var gameVersionCode: String?,
    var eventLimitConfig: EventLimitConfig?,
    var vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
    var proxy: GPCEventCollectionCompatProxy
) {

    open fun onDestroy() {
    }

    open fun updateActivity(activity: Activity?) {
    }

    abstract fun onEventHubInit()

    abstract fun onGameIdChanged(olderGameId: String?, newGameId: String)

    abstract fun onUserIdChange(olderUserId: String?, newUserId: String)

    abstract fun onUserIdChanged(olderUserId: String?, newUserId: String)

    abstract fun onSessionIdChange(original: String?, current: String)

    abstract fun createEventPacket(event: RawEvent, level: Int): EventPacket

    abstract val prefix: String

    /**
     * Returns true at the first filter that rejects the packet. When filters is null or empty,
     * nothing is discarded.
     */
    private fun isEventDiscard(packet: EventPacket): Boolean {
        var shouldDiscard = false
        filters?.forEach {
            if (!it.isAcceptable(packet)) {
                shouldDiscard = true
                return shouldDiscard
            }
        }
        return shouldDiscard
    }

    fun flush() {
        LogUtils.i(TAG, "flush")
        stream?.flush()
    }

    fun purgeBuffer(){
        stream?.purgeBuffer()
    }

    /**
     * Rejects the package, with a log and no send, when the event name is null or empty or the
     * importance is null. The Boolean result of the inner send is ignored.
     */
    fun send(eventPackage: EventPackage) {
        if (TextUtils.isEmpty(eventPackage.event.name)) {
            LogUtils.e(TAG, "event name is null.")
            return
        }
        if (eventPackage.importance == null) {
            LogUtils.e(TAG, "event importance is null, Please predefined event or set event importance!")
            return
        }

        this.send(eventPackage.event, eventPackage.escalation, eventPackage.importance!!)
    }

    /**
     * Flushes only when the trigger asks for it and the mode is Normal; only then is the trigger
     * told through flushed(). In any other mode this returns false and leaves the trigger
     * uninformed, even if it wanted a flush.
     */
    fun shouldFlush(packet: EventPacket): Boolean {
        if (triggerManager.shouldFlush(packet)) {
            if (mode == EventCollectionConfig.Mode.Normal) {
                flush()
                triggerManager.flushed(packet)
                return true
            }
        }

        return false
    }

    open fun send(
        event: RawEvent,
        eventEscalation: GPCEventEscalation,
        eventImportance: GPCEventImportance
    ): Boolean {
        LogUtils.d(TAG, "send:${event.name}")
        // Close mode turns every send into a no-op that returns false, before any packet is built.
        if (mode == EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG, "mode is close!")
            return false
        }

        // The level is the plain sum of the two values, so an importance value of 2 with an
        // escalation value of 1 gives level 3.
        val level = eventImportance.value + eventEscalation.value
        val packet = createEventPacket(event, level)

        if (isEventDiscard(packet)) return false

        // The check keeps the prefix from being added twice. With the prefix "game.", the name
        // "login" becomes "game.login", and "game.login" stays as it is.
        if (!packet.event.name.startsWith(prefix)) {
            packet.event.name = prefix + packet.event.name
        }

        LogUtils.d(TAG, "write event: ${packet.stringify()}")
        // Returns true once the packet passes the filters, even if the stream is null and nothing
        // was written.
        stream?.write(packet)
        shouldFlush(packet)
        return true
    }

    companion object {
        internal const val PREFIX_SDK = "sdk."
        internal const val PREFIX_GAME = "game."

        private const val TAG = "EventHubClient"
    }
}
