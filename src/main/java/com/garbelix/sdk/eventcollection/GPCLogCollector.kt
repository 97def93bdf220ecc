/*
 * Turns plain log messages into event packages and dispatches them asynchronously to the event
 * hub. Each level method wraps the text in a JSON object under the key "message" and tags it with
 * the fixed log event name. It then sets an importance and escalation pair and queues an
 * EventSendTask on the shared collection executor. The client is read at send time, so replacing
 * eventHubClient affects only later messages. A null client makes the task log a warning and drop
 * the package.
 */
package com.garbelix.sdk.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEvent
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.EventCollectionExcutor
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient

import org.json.JSONObject

open class GPCLogCollector internal constructor(var eventHubClient: EventHubClient?) {

    companion object {
        const val TAG = "GPCLogCollector"
        const val LOG_EVENT_NAME = "_.log"
    }

    private fun createEventPackage(message: String) : EventPackage {
        val json = JSONObject()
        json.put("message", message)
        val event = GPCEvent(LOG_EVENT_NAME, json)
        return EventPackage(event)
    }

    private fun getClient() : EventHubClient? {
        return eventHubClient
    }

    private fun send(eventPackage: EventPackage) {
        val client = getClient()
        EventCollectionExcutor.instance().execute(EventSendTask(client, eventPackage))
    }

    fun debug(message: String) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.BASIC
        ep.escalation = GPCEventEscalation.LEVEL_1
        send(ep)
    }

    fun error(message: String) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.IMPORTANT
        ep.escalation = GPCEventEscalation.LEVEL_1
        send(ep)
    }

    /**
     * Fatal is the only level marked CRUCIAL; like warn, it uses no escalation.
     */
    fun fatal(message: String) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.CRUCIAL
        ep.escalation = GPCEventEscalation.NONE
        send(ep)
    }

    fun info(message: String) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.BASIC
        ep.escalation = GPCEventEscalation.LEVEL_2
        send(ep)
    }

    fun warn(message: String) {
        val ep = createEventPackage(message)
        ep.importance = GPCEventImportance.IMPORTANT
        ep.escalation = GPCEventEscalation.NONE
        send(ep)
    }

}
