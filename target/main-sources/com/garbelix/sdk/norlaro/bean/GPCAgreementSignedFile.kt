package com.garbelix.sdk.norlaro.bean

/**
 * Description: 用户已签署协议表
 *
 */
class GPCAgreementSignedFile : GPCAgreementFile() {
    /**
     * Keeps the lowercase "l" in the JVM setter name, so Java callers call
     * setlocalizedActionRefuse.
     */
    @set:JvmName("setlocalizedActionRefuse")
    var localizedActionRefuse: String? = null
}
