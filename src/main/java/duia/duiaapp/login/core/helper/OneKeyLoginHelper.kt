package duia.duiaapp.login.core.helper

import standin.onekey.CarrierAuth

/** Whether carrier one-key login can be offered: only when the carrier service knows the number. */
class OneKeyLoginHelper {
    fun isAvailable(): Boolean = CarrierAuth.phoneNumber() != null

    companion object {
        private val instance = OneKeyLoginHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
