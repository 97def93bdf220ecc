package com.garbelix.sdk.apprating

/**
 * @property score :Int
 * @property type :String
 * @property content :String
 */
class GPCAppRatingFeedback(val score: Int, val type: String, val content: String)
