package com.garbelix.util.log.filter

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import com.garbelix.util.log.adapter.GPCQALogAdapter

/**
 * Lets through the entries QA follows: the HTTP, flow, payment and account tags.
 */
class GPCQAFilter : JLogFilter {
    override fun isLoggable(entity: JLogEntity): Boolean {
        return entity.tag in QA_TAGS
    }

    companion object {
        private val QA_TAGS = setOf(
            GPCQALogAdapter.TAG_HTTP,
            GPCQALogAdapter.TAG_FLOW,
            GPCQALogAdapter.TAG_PAY,
            GPCQALogAdapter.TAG_ACCOUNT
        )
    }
}
