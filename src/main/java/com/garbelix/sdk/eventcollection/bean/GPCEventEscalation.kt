package com.garbelix.sdk.eventcollection.bean

/**
 * Raises an event's level within its importance.
 */
enum class GPCEventEscalation(val value: Int) {
    NONE(0),
    LEVEL_1(1),
    LEVEL_2(2)
}
