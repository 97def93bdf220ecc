/*
 * Formats a log entry as its timestamp, its tag in brackets and its message, appending the stack
 * trace after a colon when the entry carries a throwable.
 */
package com.garbelix.util.log.format

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat

import java.text.SimpleDateFormat
import java.util.Locale

class GPCQALogFormat : JLogFormat {
    override fun getStackTraceString(e: Throwable?): String {
        return super.getStackTraceString(e)
    }

    override fun toFormatMessage(entity: JLogEntity): String {
        var msg: String
        // A new SimpleDateFormat per call means no formatter state is shared between threads.
        val ft = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(entity.getDate())
        msg = entity.getMsg()
        if (entity.getThrowable() != null) {
            try {
                val e = entity.getThrowable()
                msg = msg + ':' + this.getStackTraceString(e)
            } catch (ignored: Exception) {
            }

        }
        // For tag _HTTP_ and message ok this yields "<timestamp> [_HTTP_]:ok".
        return String.format("%s [%s]:%s", ft, entity.tag, msg)
    }
}
