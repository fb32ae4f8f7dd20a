/*
 * Lists phone vendors with a numeric type, a lowercase alias and a display label; toString returns
 * the alias, which PushAlliance compares against the lowercased device brand.
 */
package com.evdanix.push.alliance

enum class Origin(val type: Int, val alias: String, val label: String) {

    HUAWEI(1, "huawei", "华为"),
    OPPO(2, "oppo", "Oppo"),
    VIVO(3, "vivo", "Vivo"),
    MEIZU(4, "meizu", "Meizu"),
    XIAOMI(5, "xiaomi", "小米"),
    OTHER(0, "other", "其他");

    override fun toString(): String {
        return alias;
    }
}
