/*
 * Default proxy for agreement signing. It keeps the SSO token behaviour of its base class, takes
 * the game id and secret key from the shared configuration, and takes the user id from the current
 * session.
 */
package com.garbelix.sdk.norlaro

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy

class GPCNorlaRoDefaultCompatProxy : GPCSSOTokenDefaultCompatProxy(), GPCNorlaRoCompatProxy {
    override val tag: String get() {
        return "TAG_AGREEMENT_SIGNING"
    }

    override fun getGameId(): String {
        // A missing game id becomes an empty string, while the secret key and user id stay
        // nullable.
        return GPCConfigurationManager.sharedInstance().configuration().gameId ?: ""
    }

    override fun getSecretKey(): String? {
        return GPCConfigurationManager.sharedInstance().configuration().secretKey
    }

    override fun getUserID(): String? {
        return GPCSessionManager.sharedInstance().currentSession()?.userId
    }
}
