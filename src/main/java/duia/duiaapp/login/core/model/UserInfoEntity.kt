package duia.duiaapp.login.core.model

/** The user the login server returns. */
class UserInfoEntity {
    var id: Int = 0
    var mobile: String? = null
}
