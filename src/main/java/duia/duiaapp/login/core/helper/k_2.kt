package duia.duiaapp.login.core.helper

import standin.onekey.CarrierAuth

/** Whether carrier one-key login can be offered: only when the carrier service knows the number. */
class k_2 {
    fun b(): Boolean = CarrierAuth.phoneNumber() != null

    companion object {
        private val instance = k_2()

        @JvmStatic
        fun a() = instance
    }
}
