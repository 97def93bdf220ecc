package com.garbelix.sdk.eventcollection.bean

/**
 * How much an event matters; with its escalation it makes the event's level. The steps leave room
 * for the escalations, so every importance ranks above any escalated lower one.
 */
enum class GPCEventImportance(val value: Int) {
    BASIC(0),
    IMPORTANT(3),
    CRUCIAL(6)
}
