/*
 * Hands each log entry to one listener kept in the companion object, so every adapter instance
 * shares it and the most recent call to setGPCLogListener decides who receives entries; each
 * adapter also installs a GPCQAFilter as its filter.
 */
package com.garbelix.util.log.adapter

import com.garbelix.sdk.jarvis.utils.log.adapter.JBaseLogAdapter
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat
import com.garbelix.util.log.filter.GPCQAFilter

class GPCQALogAdapter(logformat: JLogFormat) : JBaseLogAdapter(logformat) {

    interface GPCLogListener {
        fun onLog(logType: String, message: String)
    }

    companion object {
        const val TAG_HTTP = "_HTTP_"
        const val TAG_FLOW = "_Flow_"
        const val TAG_PAY = "_PAY_"
        const val TAG_ACCOUNT = "_ACCOUNT_"
        private var logListener: GPCLogListener? = null

        fun setGPCLogListener(logListener: GPCLogListener?) {
            this.logListener = logListener
        }
    }

    init {
        filter = GPCQAFilter()
    }

    override fun logAfterFilter(logEntity: JLogEntity) {
        // With no listener set, or after null was passed, the entry is dropped silently; the
        // entry's tag goes through unchanged as the log type.
        logListener?.onLog(logEntity.tag, getLogMessage(logEntity))
    }


}
