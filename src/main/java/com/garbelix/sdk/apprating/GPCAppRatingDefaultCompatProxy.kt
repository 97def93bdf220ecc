/*
 * Supplies app-rating identity values, read fresh on each access: the game id from the shared
 * configuration, the tag from the SSO token default proxy, and the current session's user id, or
 * an empty string when there is no session.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy

class GPCAppRatingDefaultCompatProxy : GPCSSOTokenDefaultCompatProxy(), GPCAppRatingCompatProxy {
    override val gameId: String
        get() = GPCConfigurationManager.sharedInstance().configuration().gameId

    override val tag: String
        get() = super<GPCSSOTokenDefaultCompatProxy>.tag

    override val userId: String
        get() = GPCSessionManager.sharedInstance().currentSession()?.userId ?: ""
}
