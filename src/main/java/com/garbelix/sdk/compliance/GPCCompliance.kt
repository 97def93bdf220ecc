/*
 * Works out a player's compliance status by combining their real-name verification state with a
 * named remote compliance config, then reports one outcome to a caller's listener. Control runs
 * from check into the verification state callback, then into a config load (unless the player is
 * exempted), then into applyConfig, which fills a GPCComplianceStatus and, where enabled, builds
 * guest or minor restrictions from the config. Each check call owns one FailbackLog and one
 * ListenerNotifier. The log records whether the verification result and the config each came from
 * a cached backup (with its time) or were fresh. On success paths, the notifier hands that log to
 * didFailback after the outcome callback when any cached source was used. setConfigName only
 * affects config loads that start after it is called.
 */
package com.garbelix.sdk.compliance

import android.content.Context
import app.sdk.feature.compliance.restriction.ComplianceConfig
import com.garbelix.sdk.bean.GPCAppConfig
import com.garbelix.sdk.bean.GPCAppConfigBackup
import com.garbelix.sdk.bean.GPCEasternStandardTime
import com.garbelix.sdk.compliance.bean.GPCComplianceConfig
import com.garbelix.sdk.compliance.bean.GPCComplianceDurationRestriction
import com.garbelix.sdk.compliance.bean.GPCComplianceDurationRestrictionText
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus
import com.garbelix.sdk.compliance.bean.GPCComplianceTimeRestriction
import com.garbelix.sdk.compliance.bean.GPCComplianceTimeRestrictionText
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionText
import com.garbelix.sdk.realname.GPCVerificationPanelListener
import com.garbelix.sdk.realname.GPCVerificationStateListener
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState
import com.garbelix.sdk.realname.helper.RealNameVerification
import com.garbelix.sdk.service.GPCAppConfigService
import com.garbelix.sdk.utils.factory.MiscFactory
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import org.json.JSONObject

class GPCCompliance {
    /**
     * Outcome callbacks a check can end in. Each path through check calls at most one of
     * onPostponing, onGuest, onVerifying, onAdult, onMinor or onError. didFailback can follow any
     * of these except onError.
     */
    interface GPCComplianceClearListener {

        /**
         * Called when compliance is switched off or the player is exempted
         * from real-name verification.
         */
        fun onPostponing(status: GPCComplianceStatus)

        /**
         * Called when the player has not passed real-name verification.
         */
        fun onGuest(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)

        /**
         * Called when the player's real-name verification has been submitted
         * and is still being verified.
         */
        fun onVerifying(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)

        /**
         * Called when the verified player is an adult.
         */
        fun onAdult(status: GPCComplianceStatus)

        /**
         * Called when the verified player is a minor.
         */
        fun onMinor(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)

        /**
         * Called when the compliance check fails.
         */
        fun onError(ex: GPCException, status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)

        /**
         * When restore the data of compliance explanation from the cache, comeback this callback.
         */
        fun didFailback(log: String)
    }

    companion object {
        const val TAG = "GPCCompliance"
        /**
         * Value written into the failback log for a source that was loaded fresh rather than
         * restored from a backup.
         */
        const val LATEST = "latest"
        /**
         * Default config name, used until setConfigName replaces it.
         */
        const val CONFIG_NAME = "compliance_v4"
    }

    /**
     * Taken from MiscFactory when this object is built. Both the state request in check and the
     * panel and appearance calls go through this one instance.
     */
    private val realNameVerification: RealNameVerification = MiscFactory.getRealNameVerification()
    /**
     * Read when the config load starts inside the verification callback, not when check is called.
     */
    private var configName = CONFIG_NAME

    /**
     * Per-check record of where each input came from, keyed "realname" and "config". The value is
     * either the backup time string or LATEST. failbackEnabled is switched on only when a backup
     * time was appended successfully, so a fresh-only run never triggers didFailback.
     */
    class FailbackLog {
        val failbackLog = JSONObject()
        var failbackEnabled = false

        /**
         * Returns false instead of throwing when the JSONObject put fails; callers then leave
         * failbackEnabled unchanged. With org.json, a null value removes the key rather than
         * storing it.
         */
        fun appendLog(name: String, value: String?): Boolean {
            return try {
                failbackLog.put(name, value)
                true
            } catch (ex: Exception) {
                LogUtils.e(TAG, "", ex)
                false
            }
        }
    }

    /**
     * Wraps a possibly null listener. Every success notifier calls the outcome first and then
     * flushes the failback log, so a listener sees didFailback only after its outcome callback.
     */
    class ListenerNotifier(val listener: GPCComplianceClearListener?) {

        fun notifyPostponing(status: GPCComplianceStatus, failback: FailbackLog) {
            listener?.onPostponing(status)
            flushFailbackLog(failback)
        }

        fun notifyVerifying(
            status: GPCComplianceStatus,
            restrictions: GPCComplianceRestrictions?,
            failback: FailbackLog
        ) {
            listener?.onVerifying(status, restrictions)
            flushFailbackLog(failback)
        }

        fun notifyGuest(
            status: GPCComplianceStatus,
            restrictions: GPCComplianceRestrictions?,
            failback: FailbackLog
        ) {
            listener?.onGuest(status, restrictions)
            flushFailbackLog(failback)
        }

        fun notifyMinor(
            status: GPCComplianceStatus,
            restrictions: GPCComplianceRestrictions?,
            failback: FailbackLog
        ) {
            listener?.onMinor(status, restrictions)
            flushFailbackLog(failback)
        }

        fun notifyAdult(status: GPCComplianceStatus, failback: FailbackLog) {
            listener?.onAdult(status)
            flushFailbackLog(failback)
        }

        /**
         * Errors do not flush the failback log. The status and restrictions passed along come from
         * ComplianceConfig, not from anything computed in this class.
         */
        fun notifyError(ex: GPCException) {
            if (null != listener) {
                listener.onError(ex, ComplianceConfig.complianceStatus(), ComplianceConfig.restrictions())
            }
        }

        /**
         * Sends the whole JSON log as one string. For example, a cached verification result plus a
         * fresh config gives an object holding the backup time under "realname" and "latest" under
         * "config".
         */
        private fun flushFailbackLog(failback: FailbackLog) {
            if (failback.failbackEnabled) {
                val failbackLog = failback.failbackLog.toString()
                LogUtils.w(TAG, "failback log:$failbackLog")
                listener?.didFailback(failbackLog)
            }
        }
    }

    /**
     * 开始启动合规，
     * 设置合规回调，用于SDK向开发者返回合规数据。
     * @param listener 合规回调。
     */
    fun check(listener: GPCComplianceClearListener) {
        // Created fresh on each call, so separate check calls never share failback state or
        // listeners.
        val notifier = ListenerNotifier(listener)
        val failback = FailbackLog()
        realNameVerification.requestState(object : GPCVerificationStateListener {
            override fun onResult(
                ex: GPCException,
                result: GPCRealNameVerificationResult?,
                backupTimestamp: Long
            ) {
                // Without a result nothing else can be decided: the original exception is wrapped
                // as error 330101 and no config is loaded.
                if (null == result) {
                    LogUtils.e(TAG, "realname verification result is null." + ex.getCode())
                    val e = GPCException.exception("330101", null, "20", ex)
                    notifier.notifyError(e)
                    return
                }
                // A non-null result together with an occurred exception means the result was
                // restored from cache. backupTimestamp is in milliseconds and is divided by 1000
                // for the seconds-based time, so 123456789 becomes 123456.
                if (ex.isOccurred) {
                    LogUtils.d(TAG, "using realname verification result cache." + ex.getCode())

                    val time = GPCEasternStandardTime()
                    time.initWithTimestampOfSecond(backupTimestamp / 1000)
                    if (failback.appendLog("realname", time.getStringValue())) {
                        failback.failbackEnabled = true
                    }
                } else {
                    // 标记为非failback状态
                    failback.appendLog("realname", LATEST)
                }
                // Stored before any branch, so exempted players' results are published too, if the
                // data center module exists.
                ModulesManager.dataCenterModule()?.put("RealnameVerificationState", result)
                // Exempted players skip the config load entirely: every switch is forced off with
                // the graceful mode, and the result is reported as postponing.
                if (GPCRealNameVerificationState.GPCRealNameVerificationExempted == result.state) {
                    LogUtils.d(TAG, "state Exempted")
                    val status = GPCComplianceStatus()
                    status.realNameVerificationResult = result
                    status.isRealNameVerficationEnable = false
                    status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
                    status.isGuestRestrictEnable = false
                    status.isMinorsRestrictEnable = false
                    notifier.notifyPostponing(status, failback)
                    return
                }
                // Only reached for non-exempted results. Both listener methods end in applyConfig
                // except when loading fails with no backup.
                GPCAppConfigService().loadConfig(configName, object : GPCAppConfigService.AppConfigListener {
                    override fun onAppConfigLoadFailed(appConfigBackup: GPCAppConfigBackup?, currentTime: GPCEasternStandardTime, ex: GPCException) {
                        // With no backup, error 330102 is reported only when the exception is
                        // marked occurred; otherwise the check ends with no callback at all.
                        if (null == appConfigBackup) {
                            LogUtils.e(TAG, "load AppConf Error.")
                            if (ex.isOccurred) {
                                val e = GPCException.exception(
                                    "330102",
                                    null,
                                    "20",
                                    ex
                                )
                                notifier.notifyError(e)
                            }
                        } else {
                            LogUtils.d(TAG, "load from backup.")
                            val time = GPCEasternStandardTime()
                            // The backup time is stored in milliseconds like the verification
                            // backup, so it is converted to seconds before being formatted for the
                            // log.
                            time.initWithTimestampOfSecond(appConfigBackup.backupsTimeStamp / 1000)

                            if (failback.appendLog("config", time.getStringValue())) {
                                failback.failbackEnabled = true
                            }

                            // The failed load's currentTime becomes the time argument that
                            // resolveTimestamp may use.
                            applyConfig(appConfigBackup.appConf, currentTime, result, failback, notifier)
                        }
                    }

                    override fun onAppConfigLoadFinished(appconfig: GPCAppConfig?, serverTime: GPCEasternStandardTime) {
                        // 标记为非failback
                        failback.appendLog("config", LATEST)
                        // appconfig may be null here; applyConfig then parses an empty string.
                        applyConfig(appconfig, serverTime, result, failback, notifier)
                    }
                })
            }
        })
    }

    fun showRealNameVerificationPanel(context: Context, listener: GPCVerificationPanelListener) {
        realNameVerification.showPanel(context, listener)
    }

    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }

    fun setAppearance(appearance: GPCRealNameVerificationAppearance) {
        realNameVerification.setAppearance(appearance)
    }

    fun setConfigName(configName: String) {
        this.configName = configName
    }

    /**
     * 解析配置信息
     * 如果开关关闭，认为合规不做任何处理
     * 如果是处理游客，则计算游客数据。
     * 如果是未成年，则计算未成年数据。
     * 如果实名制校验认为不是未成年人，则直接返回正常状态，无合规数据。
     */
    internal fun applyConfig(
        appconfig: GPCAppConfig?, time: GPCEasternStandardTime,
        result: GPCRealNameVerificationResult,
        failback: FailbackLog,
        listener: ListenerNotifier?
    ) {
        // A missing config or raw string is parsed as an empty string. If parsing yields null,
        // error 330103 is reported and the failback log is not flushed.
        val rawString = appconfig?.getRawString() ?: ""
        val config = GPCComplianceConfig.parseFromJson(rawString)
        if (null == config) {
            listener?.notifyError(
                GPCException.exception(
                    "330103",
                    "20"
                )
            )
            return
        }
        LogUtils.d(TAG, config.toString())
        val on = config.on
        val status = GPCComplianceStatus()
        status.realNameVerificationResult = result

        // Master switch off gives the same status and postponing outcome as an exempted player,
        // but only after the config has been loaded.
        if (!on) {
            status.isRealNameVerficationEnable = false
            status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY

            status.isGuestRestrictEnable = false
            status.isMinorsRestrictEnable = false

            listener?.notifyPostponing(status, failback)
            return
        }

        // 判断实名制配置信息
        if (null == config.realNameConfig) {
            // No real-name section means verification is disabled with the graceful mode.
            // Otherwise the section's own switch and mode are used; the local copy lets the
            // compiler treat the property as non-null.
            status.isRealNameVerficationEnable = false
            status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
        } else {
            val realNameConfig = config.realNameConfig
            if (null != realNameConfig) {
                status.isRealNameVerficationEnable = realNameConfig.on
                status.realNameVerficationMode =
                    GPCComplianceStatus.RealnameMode.getMode(
                        realNameConfig.mode
                    )
            }
        }

        // 判断游客配置信息
        if (null == config.guestComplianceConfig) {
            // A guest switch is only on when the guest section exists and its own flag is on.
            status.isGuestRestrictEnable = false
        } else {
            val guestComplianceConfig = config.guestComplianceConfig
            if (null != guestComplianceConfig) {
                status.isGuestRestrictEnable = guestComplianceConfig.on
            }
        }

        // 判断未成年配置信息
        if (null == config.minorsComplianceConfig) {
            // Same rule for minors: a missing section leaves minor restrictions off.
            status.isMinorsRestrictEnable = false
        } else {
            val minorsComplianceConfig = config.minorsComplianceConfig
            if (null != minorsComplianceConfig) {
                status.isMinorsRestrictEnable = minorsComplianceConfig.on
            }
        }


        // 判断是否通过了实名
        if (GPCRealNameVerificationState.GPCRealNameVerificationAuthorized != result.state) {
            // Every state other than authorized reaches this branch, since exempted returned
            // earlier. Guest restrictions are built only when the guest switch is on, and the
            // timestamp is set for both the verifying and guest outcomes.
            var guestRestricitons: GPCComplianceRestrictions? = null
            if (status.isGuestRestrictEnable) {
                guestRestricitons = buildGuestRestrictions(result, config)
            }
            status.timestamp = resolveTimestamp(appconfig, time)
            if (GPCRealNameVerificationState.GPCRealNameVerificationSumbitted == result.state) {
                LogUtils.d(TAG, "player is guest, in verifying.")
                val verifyingConfig = config.verifyingConfig
                // A submitted player is treated as an adult when there is no verifying section or
                // it says asAdult, and then gets no restrictions. Otherwise they get the guest
                // restrictions, which are still null if the guest switch is off.
                if (null == verifyingConfig || verifyingConfig.asAdult) {
                    LogUtils.d(TAG, "asAdult")
                    listener?.notifyVerifying(status, null, failback)
                    return
                } else {
                    LogUtils.d(TAG, "asGuest")
                    listener?.notifyVerifying(status, guestRestricitons, failback)
                    return
                }
            } else {
                // Any other unauthorized state is reported as a guest, with restrictions or null
                // as computed above.
                LogUtils.d(TAG, "player is guest.")
                listener?.notifyGuest(status, guestRestricitons, failback)
                return
            }
        }

        // 判断是否是成年
        if (!result.isMinor) {
            // An authorized non-minor gets no restrictions, and status.timestamp is left unset on
            // this path.
            LogUtils.d(TAG, "player is adult.")
            listener?.notifyAdult(status, failback)
            return
        }

        // 计算未成年数据
        var minorsRestricitons: GPCComplianceRestrictions? = null
        // A minor with the minors switch off is still reported through onMinor, but with null
        // restrictions and no timestamp set.
        if (status.isMinorsRestrictEnable) {
            minorsRestricitons = buildMinorsRestrictions(result, config)
            status.timestamp = resolveTimestamp(appconfig, time)
        }
        LogUtils.d(TAG, "player is minor.")
        listener?.notifyMinor(status, minorsRestricitons, failback)
    }

    /**
     * Chooses the reference time in milliseconds. Server time is used only when the config is
     * known to be non-local and the time object has a timestamp; a null config counts as local.
     * For example, a server timestamp of 1000 seconds becomes 1000000; otherwise the device clock
     * is used.
     */
    private fun resolveTimestamp(appconfig: GPCAppConfig?, time: GPCEasternStandardTime): Long {
        val localConfig = appconfig?.isLocalConfig ?: true
        LogUtils.d(TAG, "using server time judge? $localConfig")

        var timestamp = System.currentTimeMillis()
        val serverTimestamp = time.getTimestamp()
        if (!localConfig && null != serverTimestamp) {
            timestamp = serverTimestamp * 1000
        }
        return timestamp
    }

    /**
     * Turns the guest section into restrictions. A missing section yields an empty notice with no
     * duration, time or purchase limits.
     */
    private fun buildGuestRestrictions(
        result: GPCRealNameVerificationResult,
        complianceConfig: GPCComplianceConfig
    ): GPCComplianceRestrictions {
        val guestComplianceConfig = complianceConfig.guestComplianceConfig
        if (null == guestComplianceConfig) {
            LogUtils.d(TAG, "Do not find guest compliance config.")
            val restrictions = GPCComplianceRestrictions("")
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
            return restrictions
        }
        // A null advance notice becomes an empty string, so the restrictions object always has a
        // non-null notice.
        var advanceNotice = ""
        val notice = guestComplianceConfig.advanceNotice
        if (null != notice) {
            advanceNotice = notice
        }
        val restrictions = GPCComplianceRestrictions(advanceNotice)

        restrictions.duration =
            buildDurationRestriction(result, guestComplianceConfig.durationAllowed)
        restrictions.time = buildTimeRestriction(guestComplianceConfig.periodAllowed)
        // With no payment cap there is no purchase restriction. Otherwise the cap is converted and
        // the restricted text is attached only when conversion produced an object, which it does
        // not for a null cap.
        if (null == guestComplianceConfig.paymentCap) {
            restrictions.purchase = null
        } else {
            val paymentCap = guestComplianceConfig.paymentCap
            if (null != paymentCap) {
                restrictions.purchase = buildPurchaseRestriction(paymentCap.cap)
                val purchaseRestriction = restrictions.purchase
                if (null != purchaseRestriction) {
                    purchaseRestriction.setText(
                        GPCPurchaseRestrictionText(
                            paymentCap.text.restricted
                        )
                    )
                }

            }
        }
        return restrictions
    }

    /**
     * 处理未成年信息
     */
    private fun buildMinorsRestrictions(
        result: GPCRealNameVerificationResult,
        complianceConfig: GPCComplianceConfig
    ): GPCComplianceRestrictions {
        // Mirrors the guest builder, except that purchase limits come from staged caps chosen by
        // the player's juvenilesLevel.
        val minorsComplianceConfig = complianceConfig.minorsComplianceConfig
        if (null == minorsComplianceConfig) {
            LogUtils.d(TAG, "Do not find minors compliance config.")
            val restrictions = GPCComplianceRestrictions("")
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
            return restrictions
        }
        var advanceNotice = ""
        val notice = minorsComplianceConfig.advanceNotice
        if (null != notice) {
            advanceNotice = notice
        }
        val restrictions = GPCComplianceRestrictions(advanceNotice)

        restrictions.duration =
            buildDurationRestriction(result, minorsComplianceConfig.durationAllowed)
        restrictions.time = buildTimeRestriction(minorsComplianceConfig.periodAllowed)
        if (null == minorsComplianceConfig.stagedPaymentCap) {
            restrictions.purchase = null
        } else {
            val stagedPaymentCap = minorsComplianceConfig.stagedPaymentCap
            if (null != stagedPaymentCap) {
                // If the map has no entry for the player's level, an error is logged and purchases
                // are left unrestricted. Duration and time limits from the same section still
                // apply.
                if (!stagedPaymentCap.stages.containsKey(result.juvenilesLevel)) {
                    LogUtils.e(TAG, "Do not find stage in config.${result.juvenilesLevel}")
                    restrictions.purchase = null
                } else {
                    val stage = stagedPaymentCap.stages[result.juvenilesLevel]
                    if (null != stage) {
                        restrictions.purchase = buildPurchaseRestriction(stage.cap)
                        val purchaseRestriction = restrictions.purchase
                        if (null != purchaseRestriction) {
                            purchaseRestriction.setText(
                                GPCPurchaseRestrictionText(
                                    stage.text.restricted
                                )
                            )
                        }
                    }
                }
            }
        }
        return restrictions
    }

    /**
     * Copies the allowed window's start and end, plus its alert, executed and restricted texts. A
     * null window means no time restriction.
     */
    private fun buildTimeRestriction(periodAllowed: GPCComplianceConfig.PeriodAllowed?): GPCComplianceTimeRestriction? {
        if (null == periodAllowed) {
            return null
        }
        val timeRestriction = GPCComplianceTimeRestriction()
        timeRestriction.start = periodAllowed.from
        timeRestriction.end = periodAllowed.to
        timeRestriction.text = GPCComplianceTimeRestrictionText(
            periodAllowed.text.alert,
            periodAllowed.text.executed,
            periodAllowed.text.restricted
        )
        return timeRestriction
    }

    /**
     * Picks the holiday or general allowance from result.isHoliday; a configured 0.0 becomes
     * UNLIMITED. For example, a general allowance of 1.5 on a normal day gives 1.5, and a
     * legalHolidays value of 0.0 on a holiday gives UNLIMITED. rotation and all texts are copied
     * in every case.
     */
    private fun buildDurationRestriction(
        result: GPCRealNameVerificationResult,
        durationAllowed: GPCComplianceConfig.DurationAllowed?
    ): GPCComplianceDurationRestriction? {
        if (null == durationAllowed) {
            return null
        }
        val durationRestriction = GPCComplianceDurationRestriction()
        durationRestriction.text = GPCComplianceDurationRestrictionText(
            durationAllowed.text.staged,
            durationAllowed.text.alert,
            durationAllowed.text.executed,
            durationAllowed.text.restricted
        )
        durationRestriction.rotation = durationAllowed.rotation
        if (result.isHoliday) {
            if (0.0 == durationAllowed.legalHolidays) {
                durationRestriction.duration = GPCComplianceDurationRestriction.UNLIMITED
            } else {
                durationRestriction.duration = durationAllowed.legalHolidays
            }
        } else {
            if (0.0 == durationAllowed.general) {
                durationRestriction.duration = GPCComplianceDurationRestriction.UNLIMITED
            } else {
                durationRestriction.duration = durationAllowed.general
            }
        }
        return durationRestriction
    }

    /**
     * Copies single, daily and monthly limits into a purchase restriction. Each of the three
     * branches per field passes the configured value through unchanged, so a daily value of 50.0
     * leads to setDaily(50.0), and 0.0 or -1.0 stay as they are. A null cap yields null.
     */
    private fun buildPurchaseRestriction(cap: GPCComplianceConfig.Cap?): GPCPurchaseRestriction? {
        if (null == cap) {
            return null
        }
        val purchaseRestriction = GPCPurchaseRestriction()
        if (0.0 == cap.single) {
            purchaseRestriction.setSingle(0.0)
        } else if (-1.0 == cap.single) {
            purchaseRestriction.setSingle(-1.0)
        } else {
            purchaseRestriction.setSingle(cap.single)
        }
        if (0.0 == cap.daily) {
            purchaseRestriction.setDaily(0.0)
        } else if (-1.0 == cap.daily) {
            purchaseRestriction.setDaily(-1.0)
        } else {
            purchaseRestriction.setDaily(cap.daily)
        }
        if (0.0 == cap.monthly) {
            purchaseRestriction.setMonthly(0.0)
        } else if (-1.0 == cap.monthly) {
            purchaseRestriction.setMonthly(-1.0)
        } else {
            purchaseRestriction.setMonthly(cap.monthly)
        }
        return purchaseRestriction
    }
}
