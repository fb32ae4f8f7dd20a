/*
 * Stores the logged-in user's id and mobile in preferences file duia_login_user through SpUtils. A
 * user counts as logged in when a non-empty mobile is stored.
 */
package dn

import aa.SpUtils
import android.content.Context
import duia.duiaapp.login.core.helper.ApplicationsHelper
import duia.duiaapp.login.core.model.UserInfoEntity

/** The logged-in user, kept in SharedPreferences. */
class UserManager {
    /** Kept in the Application's preferences, whichever screen [context] is. */
    fun saveUser(context: Context, user: UserInfoEntity?) {
        // A null user writes id 0 and a null mobile; the null mobile removes the key, so isLogin
        // then returns false.
        SpUtils.putInt(ApplicationsHelper.context(), FILE, "id", user?.id ?: 0)
        SpUtils.putString(ApplicationsHelper.context(), FILE, "mobile", user?.mobile)
    }

    fun isLogin(): Boolean = !getUserMobile().isNullOrEmpty()

    fun getUserMobile(): String? = SpUtils.getString(ApplicationsHelper.context(), FILE, "mobile", null)

    companion object {
        private const val FILE = "duia_login_user"
        // One shared instance, returned by getInstance.
        private val instance = UserManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
