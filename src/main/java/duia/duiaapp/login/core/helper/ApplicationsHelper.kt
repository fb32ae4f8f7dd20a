/*
 * Gives the Application through getAppContext, for code without a Context.
 */
package duia.duiaapp.login.core.helper

import android.app.Application
import com.evdanix.duiavideomiddle.base.getAppContext

object ApplicationsHelper {
    @JvmStatic
    fun context(): Application = getAppContext()
}
