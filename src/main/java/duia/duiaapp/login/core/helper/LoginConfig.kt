package duia.duiaapp.login.core.helper

object LoginConfig {
    /** "rdtest", "test" or "release": picks the agreement and policy pages. */
    @JvmStatic
    var environment = "release"
}
