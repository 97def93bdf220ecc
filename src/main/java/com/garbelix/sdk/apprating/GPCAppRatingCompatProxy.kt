package com.garbelix.sdk.apprating

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy

/**
 * What the app rating needs from the game's session: the game, the user and a web SSO token.
 */
interface GPCAppRatingCompatProxy : GPCSSOTokenCompatProxy {
    val gameId: String
    val userId: String
    val tag: String
}
