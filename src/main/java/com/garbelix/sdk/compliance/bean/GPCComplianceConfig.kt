/*
 * Parses the compliance config text into immutable sections, one for each of real-name, guest,
 * minors and verifying. Only parseFromJson builds them. It reads each optional section through
 * small helpers that share the text and payment-cap readers. Any exception thrown while parsing is
 * caught at the top, so a single bad required value discards the whole config instead of leaving
 * it half built.
 */
package com.garbelix.sdk.compliance.bean

import com.garbelix.util.LogUtils
import org.json.JSONObject

/**
 * The "compliance_v4" config document. Its keys are the field names below; a missing section is
 * null (the switch it holds is off), while a section with a missing required value, like a
 * document that is not JSON, makes [parseFromJson] return null.
 */
data class GPCComplianceConfig(
    val on: Boolean,
    val realNameConfig: RealNameConfig?,
    val guestComplianceConfig: GuestComplianceConfig?,
    val minorsComplianceConfig: MinorsComplianceConfig?,
    val verifyingConfig: VerifyingConfig?
) {
    /**
     * When the section is present, a missing "on" reads as false and a missing "mode" reads as 0,
     * which RealnameMode.getMode maps to the graceful mode.
     */
    data class RealNameConfig(val on: Boolean, val mode: Int)

    data class VerifyingConfig(val asAdult: Boolean)

    data class GuestComplianceConfig(
        val on: Boolean,
        val advanceNotice: String?,
        val durationAllowed: DurationAllowed?,
        val periodAllowed: PeriodAllowed?,
        val paymentCap: PaymentCap?
    )

    data class MinorsComplianceConfig(
        val on: Boolean,
        val advanceNotice: String?,
        val durationAllowed: DurationAllowed?,
        val periodAllowed: PeriodAllowed?,
        val stagedPaymentCap: StagedPaymentCap?
    )

    /** Hours allowed per rotation of days, on a normal day and on a legal holiday; 0.0 is unlimited. */
    data class DurationAllowed(val rotation: Int, val general: Double, val legalHolidays: Double, val text: Text)

    /** The daily window in which play is allowed, such as "8:00" to "22:00". */
    data class PeriodAllowed(val from: String, val to: String, val text: Text)

    data class PaymentCap(val cap: Cap?, val text: Text)

    /** Payment caps by the player's juveniles level. */
    data class StagedPaymentCap(val stages: Map<Int, PaymentCap>)

    /**
     * Holds the single, daily and monthly amounts, which are read as doubles. Each of the three is
     * required once a "cap" object is present.
     */
    data class Cap(val single: Double, val daily: Double, val monthly: Double)

    /** A text that a restriction does not use is "". */
    data class Text(val staged: String, val alert: String, val executed: String, val restricted: String)

    companion object {
        private const val TAG = "GPCComplianceConfig"

        @JvmStatic
        fun parseFromJson(json: String): GPCComplianceConfig? {
            // Any exception ends the parse. This covers text that is not JSON, a missing top-level
            // "on", a missing required nested value and a stage key that is not a number.
            return try {
                val root = JSONObject(json)
                GPCComplianceConfig(
                    root.getBoolean("on"),
                    root.optJSONObject("realNameConfig")?.let {
                        // optBoolean and optInt fall back to false and 0, so an empty {} section
                        // is still built rather than skipped.
                        RealNameConfig(it.optBoolean("on"), it.optInt("mode"))
                    },
                    root.optJSONObject("guestComplianceConfig")?.let {
                        // Guests get a single flat payment cap, read from "paymentCap".
                        GuestComplianceConfig(
                            it.optBoolean("on"), notice(it), duration(it), period(it),
                            it.optJSONObject("paymentCap")?.let { cap -> paymentCap(cap) })
                    },
                    root.optJSONObject("minorsComplianceConfig")?.let {
                        // Minors get caps keyed by stage, read from "stagedPaymentCap" instead.
                        MinorsComplianceConfig(
                            it.optBoolean("on"), notice(it), duration(it), period(it),
                            it.optJSONObject("stagedPaymentCap")?.let { staged -> stagedPaymentCap(staged) })
                    },
                    root.optJSONObject("verifyingConfig")?.let { VerifyingConfig(it.optBoolean("asAdult", true)) }
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                null
            }
        }

        /**
         * isNull is true both for a missing key and for JSON null, so both give a null notice.
         */
        private fun notice(section: JSONObject): String? =
            if (section.isNull("advanceNotice")) null else section.getString("advanceNotice")

        private fun duration(section: JSONObject): DurationAllowed? =
            section.optJSONObject("durationAllowed")?.let {
                // rotation, general and legalHolidays are read with getInt and getDouble, which
                // throw when a key is missing. A durationAllowed object without them therefore
                // makes the whole parse return null.
                DurationAllowed(it.getInt("rotation"), it.getDouble("general"), it.getDouble("legalHolidays"), text(it))
            }

        private fun period(section: JSONObject): PeriodAllowed? =
            section.optJSONObject("periodAllowed")?.let { PeriodAllowed(it.getString("from"), it.getString("to"), text(it)) }

        /**
         * The "cap" object is optional and gives a null Cap when absent. The "text" object is
         * required through text().
         */
        private fun paymentCap(json: JSONObject): PaymentCap =
            PaymentCap(json.optJSONObject("cap")?.let {
                Cap(it.getDouble("single"), it.getDouble("daily"), it.getDouble("monthly"))
            }, text(json))

        private fun stagedPaymentCap(json: JSONObject): StagedPaymentCap {
            val stages = HashMap<Int, PaymentCap>()
            // getJSONObject makes "stages" required whenever stagedPaymentCap is present.
            val stagesJson = json.getJSONObject("stages")
            for (level in stagesJson.keys()) {
                // Each key must parse as an Int. For example, {"1":{...},"2":{...}} gives the map
                // {1, 2}, while a key such as "a" throws NumberFormatException, and the outer
                // catch turns that into a null config.
                stages[level.toInt()] = paymentCap(stagesJson.getJSONObject(level))
            }
            return StagedPaymentCap(stages)
        }

        private fun text(json: JSONObject): Text {
            // "text" itself is required. optString turns any missing entry inside it into "",
            // which matches the Text rule.
            val text = json.getJSONObject("text")
            return Text(text.optString("staged"), text.optString("alert"), text.optString("executed"), text.optString("restricted"))
        }
    }
}
