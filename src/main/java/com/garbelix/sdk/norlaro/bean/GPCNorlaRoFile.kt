package com.garbelix.sdk.norlaro.bean

/**
 * Description: 待签署的协议文件
 *
 */
class GPCNorlaRoFile : GPCAgreementFile()
