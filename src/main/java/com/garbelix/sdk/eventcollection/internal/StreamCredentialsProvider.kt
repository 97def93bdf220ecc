package com.garbelix.sdk.eventcollection.internal

import com.garbelix.aws.auth.AWSCredentials
import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig

/**
 * The stream's key id as the recorder's credentials.
 */
class StreamCredentialsProvider(private val config: StreamConfig) : AWSCredentials {

    override fun getAWSAccessKeyId(): String = config.accessKeyId
}
