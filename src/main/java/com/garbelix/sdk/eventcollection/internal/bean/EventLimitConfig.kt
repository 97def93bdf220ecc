package com.garbelix.sdk.eventcollection.internal.bean

/**
 * Limits on the events a client sends; none are configured here.
 */
class EventLimitConfig
