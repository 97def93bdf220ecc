package com.garbelix.sdk.account.ssotoken

import com.garbelix.sdk.account.GPCSession
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.error.GPCException

/**
 * Requests the token for the SDK's current session under [tag]; without a valid session the
 * listener gets "110605". Subclasses name their feature by overriding [tag].
 */
open class GPCSSOTokenDefaultCompatProxy : GPCSSOTokenCompatProxy {
    open val tag: String
        get() = "TAG_DEFAULT"

    override fun getSSOTokenForWeb(listener: GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener?) {
        val session = GPCSessionManager.sharedInstance().currentSession()
        if (session == null || !session.isValid) {
            listener?.onComplete(GPCException.exception("110605"), null)
            return
        }
        session.requestSSOTokenForWeb(tag, object : GPCSession.GPCRequestSSOTokenForWebListener {
            override fun onComplete(exception: GPCException, token: String?) {
                listener?.onComplete(exception, token)
            }
        })
    }
}
