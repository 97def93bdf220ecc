package com.garbelix.sdk.eventcollection.internal.bean

/**
 * The Kinesis stream a client records to, its region and the key id it sends with.
 */
class StreamConfig(val streamName: String, val region: String, val accessKeyId: String)
