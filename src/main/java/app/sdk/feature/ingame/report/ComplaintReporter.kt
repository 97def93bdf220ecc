/*
 * Sends an in-game complaint about another player to the report service. report() checks the
 * required fields, builds a string map of reporter, target and content fields, and adds optional
 * fields only when they are set. It then signs the map and posts it, wrapping the caller's
 * listener in a ReportResponseListener so the result comes back through onFinish.
 */
package app.sdk.feature.ingame.report

import android.text.TextUtils

import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener
import com.garbelix.sdk.ingamereporting.service.InGameReportingService
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.HttpParamsSigner

class ComplaintReporter (val gameId: String) : InGameReportingService{

    /**
     * Read once at construction. If it is null, report() still validates and signs, but nothing is
     * posted and the listener is never called.
     */
    private var serviceClient: IServiceClient? = ModulesManager.serviceFactory().serviceClient

    /**
     * 举报接口
     *
     * @param userId    发起人账号的 user_id(必填)
     * @param nickname 发起人在本游戏里的角色名(必填)
     * @param serverId **发起人**的区服 id
     * @param violation        被举报人的信息
     * @param listener     举报结果 listener
     */
    override fun report(
        userId: String,
        nickname: String,
        serverId: Int,
        violation: GPCRuleViolation,
        listener: GPCInGameReportingListener
    ) {

        // Validation throws synchronously before any request is made. The reporter's userId is not
        // checked here.
        if (TextUtils.isEmpty(nickname))
            throw RuntimeException("GameDelegate.Character.charName cannot be empty!")
        if (TextUtils.isEmpty(violation.userId) || TextUtils.isEmpty(violation.content) || TextUtils.isEmpty(violation.nickname))
            throw RuntimeException("Necessary parameters cannot be empty!")

        // Keeps the first 10 digits of the millisecond clock, which gives epoch seconds while
        // millis have 13 digits, e.g. "1700000000123" becomes "1700000000".
        val timestamp = System.currentTimeMillis().toString().substring(0, 10)
        val params = HashMap<String, String>(mapOf("game_id" to gameId, "user_id" to userId, "nickname" to nickname, "target_user_id" to violation.userId, "target_nickname" to violation.nickname, "content" to violation.content, "timestamp" to timestamp, "type_id" to violation.type))
        // A server id of 0 counts as unset, so the key is left out of the request.
        if (0 != serverId) { //若有效再做参数设置
            params["server_id"] = serverId.toString()
        }
        if (!TextUtils.isEmpty(violation.remark)) { //若有效再做参数设置
            params["remark"] = violation.remark
        }
        if (0 != violation.serverId) { //若有效再做参数设置
            params["target_server_id"] = violation.serverId.toString()
        }

        // The signature covers only the keys added above it. Any parameter added after this line
        // would be sent unsigned.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)

        serviceClient?.post("/report_center/report_info/complain/do", params, null, ReportResponseListener(listener))
    }
}
