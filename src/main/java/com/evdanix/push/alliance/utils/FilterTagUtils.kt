package com.evdanix.push.alliance.utils

import java.util.HashSet

/**
 * Description：过滤标签
 */
object FilterTagUtils {

    /**
     * 过滤需要的标签
     * @param factor HashSet<String> 过滤标准
     * @param sourceData HashSet<String> 源数据
     * @return HashSet<String> 过滤后符合条件的数据
     */
    fun filterTags(factor: HashSet<String>, sourceData: HashSet<String>): HashSet<String> {
        // Returns a new set holding the source tags that also appear in factor, and leaves both
        // inputs unchanged. For example, factor {a,b} and source {b,c} give {b}.
        val filterTags = HashSet<String>()
        sourceData.forEach {
            if (factor.contains(it)) {
                filterTags.add(it)
            }
        }
        return filterTags
    }

    /**
     * 过滤不需要的标签
     * @param factor HashSet<String> 过滤标准
     * @param sourceData HashSet<String> 源数据
     * @return HashSet<String> 过滤后符合条件的数据
     */
    fun nonFilterTags(factor: HashSet<String>, sourceData: HashSet<String>): HashSet<String> {
        // The result is a copy of sourceData minus its overlap with factor, so {a,b} and {b,c}
        // give {c}.
        val nonFilterTags = HashSet<String>(sourceData)
        nonFilterTags.removeAll(filterTags(factor, sourceData))
        return nonFilterTags
    }
}
