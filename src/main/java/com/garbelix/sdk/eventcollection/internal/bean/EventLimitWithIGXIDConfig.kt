package com.garbelix.sdk.eventcollection.internal.bean

/**
 * Limits on the events a client sends for chosen players; none are configured here.
 */
class EventLimitWithIGXIDConfig
