package com.garbelix.sdk.apprating.bean

/**
 * How the game asks for a rating: not at all, only the store rating, or the rating with feedback.
 */
enum class GPCAppRatingMode {
    Disable,
    Minimized,
    Standard
}
