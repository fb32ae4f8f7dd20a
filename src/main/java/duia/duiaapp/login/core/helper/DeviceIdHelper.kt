/*
 * Reads the id from preferences file duia_device. On the first call it stores a random UUID there,
 * so later calls return that same value.
 */
package duia.duiaapp.login.core.helper

import aa.SpUtils
import java.util.UUID

/** The device's unique id, made once and kept. */
object DeviceIdHelper {
    @JvmStatic
    fun getDeviceId(): String {
        val context = ApplicationsHelper.context()
        var id = SpUtils.getString(context, "duia_device", "id", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            SpUtils.putString(context, "duia_device", "id", id)
        }
        return id
    }
}
