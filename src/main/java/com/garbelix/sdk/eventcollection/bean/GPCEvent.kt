package com.garbelix.sdk.eventcollection.bean

import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/**
 * An event of the game: a name and its data.
 */
class GPCEvent(name: String, data: JSONObject) : RawEvent(name, data)
