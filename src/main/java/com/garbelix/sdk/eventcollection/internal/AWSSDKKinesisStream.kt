package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.utils.modules.ModulesManager

class AWSSDKKinesisStream(config: StreamConfig) : AWSKinesisStream(config) {

    /**
     * A separate "sdk" subdirectory keeps this stream's saved records apart from the others.
     */
    override fun getCacheDir() : String {
        val module = ModulesManager.pathModule()
        return "${module.cacheRootDir}/EventCollection/sdk"
    }
}
