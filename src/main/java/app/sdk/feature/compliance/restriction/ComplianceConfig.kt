/*
 * Builds fixed compliance data for an account that has not completed real-name verification.
 * complianceStatus() returns a status that forces verification, restricts guests and marks the
 * account unauthorized. restrictions() calls the three private builders and attaches their
 * time-window, play-duration and purchase beans to a GPCComplianceRestrictions holding a summary
 * text. Each builder creates one bean, sets its limits and attaches a text object. Every call
 * creates new objects, so callers can change them without affecting later calls.
 */
package app.sdk.feature.compliance.restriction

import com.garbelix.sdk.compliance.bean.GPCComplianceDurationRestriction
import com.garbelix.sdk.compliance.bean.GPCComplianceDurationRestrictionText
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus
import com.garbelix.sdk.compliance.bean.GPCComplianceTimeRestriction
import com.garbelix.sdk.compliance.bean.GPCComplianceTimeRestrictionText
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionText
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState

class ComplianceConfig {

    companion object {

        /**
         * All three purchase limits (monthly, daily, single) get the same value, -1.0. The single
         * text says in-game purchases are not possible.
         */
        private fun purchaseRestriction() : GPCPurchaseRestriction {
            val purchaseRestriction = GPCPurchaseRestriction()
            purchaseRestriction.monthly = -1.0
            purchaseRestriction.daily = -1.0
            purchaseRestriction.single = -1.0
            purchaseRestriction.text = GPCPurchaseRestrictionText(
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，无法在游戏内进行消费，我们建议您尽快完成实名注册，避免游戏过程受到影响。"
            )
            return purchaseRestriction
        }
        /**
         * Start and end are "H:mm" strings without a leading zero. The texts describe a daily ban
         * on logging in from 22:00 to 8:00.
         */
        private fun timeRestriction() : GPCComplianceTimeRestriction {
            val timeRestriction = GPCComplianceTimeRestriction()
            timeRestriction.start = "8:00"
            timeRestriction.end = "22:00"
            // Three messages in constructor order. The first warns of a forced exit in 5 minutes,
            // the second of a forced exit at 21:59:59, and the third only states the ban.
            timeRestriction.text = GPCComplianceTimeRestrictionText(
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，系统将在 5 分钟后强制将您退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，系统将在21:59:59强制将您退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。"
            )
            return timeRestriction
        }

        private fun durationRestriction(): GPCComplianceDurationRestriction {
            val durationRestriction = GPCComplianceDurationRestriction()
            // Rotation 15 and duration 1.0 are the same figures that the texts below quote as 15
            // days and 1 hour.
            durationRestriction.rotation = 15
            durationRestriction.duration = 1.0
            // The first two messages are identical and carry a {passed} placeholder for minutes
            // played. The last two are identical forced-exit notices.
            durationRestriction.text = GPCComplianceDurationRestrictionText(
                "您的游戏时间已满 {passed} 分钟，请妥善安排游戏时间。",
                "您的游戏时间已满 {passed} 分钟，请妥善安排游戏时间。",
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每 15 日的游戏时长不得超过 1 小时，目前您的账号已被强制退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每 15 日的游戏时长不得超过 1 小时，目前您的账号已被强制退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
            )
            return durationRestriction
        }

        /**
         * Builds a status with verification enabled in force mode, guest restriction on and the
         * verification result set to unauthorized.
         */
        fun complianceStatus(): GPCComplianceStatus {
            val complianceStatus = GPCComplianceStatus()
            complianceStatus.realNameVerficationEnable = true
            complianceStatus.realNameVerficationMode =
                GPCComplianceStatus.RealnameMode.MODE_FORCE
            complianceStatus.guestRestrictEnable = true
            // Stamped with the current epoch milliseconds at each call, so two calls return
            // different timestamps.
            complianceStatus.timestamp = System.currentTimeMillis();
            val realNameVerificationResult = GPCRealNameVerificationResult()
            realNameVerificationResult.state =
                GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized
            complianceStatus.realNameVerificationResult = realNameVerificationResult
            return complianceStatus
        }

        /**
         * Builds the three restriction beans first, then assigns them to the bundle after it is
         * built from the summary text.
         */
        fun restrictions() : GPCComplianceRestrictions {
            val timeCompliance = timeRestriction()
            val durationRestriction = durationRestriction()
            val purchaseRestriction = purchaseRestriction()
            // The summary uses "\n" line breaks to list the time, duration and purchase limits in
            // one string.
            val complianceRestriction = GPCComplianceRestrictions(
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统：" +
                        "\n- 游戏时间与时长限制：" +
                        "\n1、单次游玩时间不超过 1 小时，同一个设备 15 天内无法再次进行游客模式体验" +
                        "\n2、每日 22:00 ~ 次日 8:00 无法登录游戏" +
                        "\n- 消费限制" +
                        "\n无法进行游戏内消费" +
                        "\n\n我们建议您尽快完成实名注册，避免游戏过程受到影响。"
            )
            complianceRestriction.time = timeCompliance
            complianceRestriction.duration = durationRestriction
            complianceRestriction.purchase = purchaseRestriction
            return complianceRestriction
        }
    }
}
