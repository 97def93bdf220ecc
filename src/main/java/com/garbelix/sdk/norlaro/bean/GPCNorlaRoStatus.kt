/*
 * Mutable record of an agreement type, its signing status, a pending file, signing options and
 * guardian verification, filled through plain setters. prepareFileToBeSigned reorders the pending
 * file's agreements by a preferred type sequence and hands the same file back. It relies on
 * orderAgreements to place listed types first, and on isTypeInOrder to pick out the leftovers that
 * go at the end.
 */
package com.garbelix.sdk.norlaro.bean

import com.garbelix.sdk.norlaro.GPCNorlaRoStatusValue
import com.garbelix.util.LogUtils

/**
 * Description: 协议签署信息，设置型对象
 *
 */
class GPCNorlaRoStatus {
    //协议类型
    var type = GPCNorlaRoTypeGeneral

    //协议签署状态
    var norlaRoStatusValue = GPCNorlaRoStatusValue.GPCNorlaRoStatusSigned

    //待签署的协议文件
    private var norlaRoFile: GPCNorlaRoFile? = null

    //协议签署选项
    private var agreementOptions: List<GPCNorlaRoOption>? = null

    //监护人验证信息
    private var guardianVerification: GPCNorlaRoGuardianVerification? = null

    companion object {
        /**
         * Default for type.
         */
        const val GPCNorlaRoTypeGeneral = 1
        const val GPCNorlaRoTypeKR = 2
    }

    fun setNorlaRoFile(norlaRoFile: GPCNorlaRoFile?) {
        this.norlaRoFile = norlaRoFile
    }

    fun getAgreementOptions(): List<GPCNorlaRoOption>? {
        return agreementOptions
    }

    fun setAgreementOptions(options: List<GPCNorlaRoOption>) {
        agreementOptions = options
    }

    fun getGuardianVerification(): GPCNorlaRoGuardianVerification? {
        return guardianVerification
    }

    fun setGuardianVerification(verification: GPCNorlaRoGuardianVerification) {
        guardianVerification = verification
    }

    /**
     * Always returns the stored file, which may be null; reordering happens only when the file,
     * the order list and the file's agreements are all present and the two lists are non-empty.
     */
    fun prepareFileToBeSigned(agreementOrderInType: List<Int>?): GPCNorlaRoFile? {
        if(norlaRoFile != null && agreementOrderInType != null){
            val agreements = norlaRoFile!!.agreements
            if(agreements != null && agreements.size > 0 && agreementOrderInType.size > 0){
                LogUtils.i("NorlaRoStatus","agreements size:${agreements.size}")
                // Overwrites the stored file's list, so later calls start from the reordered
                // version.
                norlaRoFile!!.agreements = orderAgreements(agreementOrderInType, agreements)
            }
        }
        return norlaRoFile
    }

    /**
     * Nothing is removed as it goes, so a type repeated in the order list adds its agreements
     * again: order [2,2] over types [1,2] yields [2,2,1].
     */
    private fun orderAgreements(agreementOrderInType: List<Int>,  agreements: List<GPCAgreement>): List<GPCAgreement>{
        val ordered = mutableListOf<GPCAgreement>()
        //按照指定顺序排序
        agreementOrderInType.forEach { typeInOrder ->
            agreements.forEach { agreement ->
                if(typeInOrder == agreement.type) {
                    ordered.add(agreement)
                }
            }
        }
        //把剩余的排在后面
        agreements.forEach { agreement ->
            if(!isTypeInOrder(agreement, agreementOrderInType)) {
                ordered.add(agreement)
            }
        }

        return ordered
    }

    private fun isTypeInOrder(agreement: GPCAgreement, agreementOrderInType: List<Int>):Boolean{
        agreementOrderInType.forEach { typeInOrder ->
            if(typeInOrder == agreement.type) {
                // The inline forEach lets this return exit the whole function on the first match.
                return true
            }
        }
        return false
    }

}
