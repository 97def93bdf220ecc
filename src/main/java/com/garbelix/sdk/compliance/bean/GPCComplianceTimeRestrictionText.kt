/*
 * Holds the alert, executed and restricted texts of the daily play-window restriction.
 */
package com.garbelix.sdk.compliance.bean

class GPCComplianceTimeRestrictionText(val alert: String, val executed: String, val restricted: String)
