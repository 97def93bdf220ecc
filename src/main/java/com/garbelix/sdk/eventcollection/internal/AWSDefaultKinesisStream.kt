/*
 * Kinesis stream variant that keeps its locally saved records under the default subfolder of the
 * module cache root.
 */
package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.utils.modules.ModulesManager

class AWSDefaultKinesisStream(config: StreamConfig) : AWSKinesisStream(config) {

    override fun getCacheDir() : String {
        val module = ModulesManager.pathModule()
        return "${module.cacheRootDir}/EventCollection/default"
    }
}
