package com.garbelix.sdk.norlaro.bean

/**
 * Description: 终止弹框内容
 *
 */
class GPCAgreementTerminationAlert {
    var localizedCaption: String? = null
    var localizedTitle: String? = null
    var localizedActionTerminate: String? = null
    var localizedActionDismiss: String? = null
}
