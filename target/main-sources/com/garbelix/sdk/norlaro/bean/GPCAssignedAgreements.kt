package com.garbelix.sdk.norlaro.bean

/**
 * Description: 通用协议信息，设置型对象
 *
 */
class GPCAssignedAgreements {
    var agreements: List<GPCAgreement>? = null

    /**
     * Returns the first match, or null when none matches or the list is unset.
     */
    operator fun get(type: Int): GPCAgreement? {
        return agreements?.find { it.type == type }
    }

    fun orderInType(agreementsOrderInType: List<Int>) : List<GPCAgreement>? {
        // Returns null, not an empty list, when there are no agreements.
        if(agreements.isNullOrEmpty()) return null

        val ordered = mutableListOf<GPCAgreement>()
        // Removes from this copy, so the agreements list itself stays unchanged.
        val unordered = agreements!!.subList(0, agreements!!.size).toMutableList()
        //按照指定顺序排序
        agreementsOrderInType.forEach { typeInOrder ->
            unordered.iterator().run {
                while(hasNext()){
                    val agreement = next()
                    if(typeInOrder == agreement.type){
                        ordered.add(agreement)
                        // Removing matches stops a repeated type in the order from adding them
                        // twice.
                        this.remove()
                    }
                }
            }
        }
        //把剩余的排在后面
        unordered.forEach { ordered.add(it) }

        return ordered.toList()
    }
}
