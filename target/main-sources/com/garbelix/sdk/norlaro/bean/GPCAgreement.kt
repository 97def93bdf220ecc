package com.garbelix.sdk.norlaro.bean

/**
 * Description: 协议状态信息
 *
 */
data class GPCAgreement(var id: Int = 0, var title: String = "", var type: Int = 0, var version: String = "",var url:String = "", var localizedName:String = "",var innerVersion: Int = 0, var showInSettingPage: Boolean = false)
