/*
 * Supplies the event collector with the game id from the global configuration and the current
 * session's user id, which is null when there is no current session.
 */
package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy

class GPCEventCollectionDefaultCompatProxy : GPCEventCollectionCompatProxy{

    override fun getGameId() : String {
        return GPCConfigurationManager.sharedInstance().configuration().gameId;
    }

    override fun getUserID() : String? {
        return GPCSessionManager.sharedInstance().currentSession()?.userId;
    }
}
