package com.garbelix.sdk.eventcollection

/**
 * What event collection asks the host about the game and its player.
 */
interface GPCEventCollectionCompatProxy {

    fun getGameId(): String

    fun getUserID(): String?
}
