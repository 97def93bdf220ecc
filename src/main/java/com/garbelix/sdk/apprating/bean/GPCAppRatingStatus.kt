package com.garbelix.sdk.apprating.bean

/**
 * The app rating set up by the game.
 */
class GPCAppRatingStatus(val mode: GPCAppRatingMode)
