package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance

/**
 * An event with the importance and escalation it is sent with; an event without importance is not
 * sent.
 */
class EventPackage(val event: RawEvent) {
    var importance: GPCEventImportance? = null
    var escalation: GPCEventEscalation = GPCEventEscalation.NONE
}
