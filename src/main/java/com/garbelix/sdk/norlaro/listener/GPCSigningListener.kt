/*
 * Callback that reports the outcome of a signing request through one exception.
 */
package com.garbelix.sdk.norlaro.listener

import com.garbelix.sdk.error.GPCException

interface GPCSigningListener {
    fun onSigned(ex: GPCException)
}
