package com.garbelix.sdk.norlaro.listener

import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus
import com.garbelix.sdk.error.GPCException

interface GPCStatusRequestListener {
    /**
     * ex is non-null; check it before relying on status, which is null when the request failed.
     */
    fun onResponse(ex: GPCException, status: GPCNorlaRoStatus?)
}
