package com.garbelix.sdk.norlaro.bean

/**
 * Description: 用户未签署协议表
 *
 */
open class GPCAgreementFile {
    var localizedCaption: String? = null
    var localizedTitle: String? = null
    var localizedActionSign: String? = null

    /**
     * Defaults to null rather than empty, so callers must check both.
     */
    var agreements: List<GPCAgreement>? = null
}
