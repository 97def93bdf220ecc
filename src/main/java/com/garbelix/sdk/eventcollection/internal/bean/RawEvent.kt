package com.garbelix.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * An event as it is collected; the hub client prefixes its name.
 */
open class RawEvent(var name: String, val data: JSONObject?)
