/*
 * Process-wide holder of the bundle a login was started with. setBundle with null stores an empty
 * Bundle, so getBundle never returns null.
 */
package duia.duiaapp.login.core.helper;

import android.os.Bundle;

/** The bundle a login was started with (scene, position, DUIA_AUTH_LOGIN, ...). */
public class LoginIntentHelper {
    private static final LoginIntentHelper INSTANCE = new LoginIntentHelper();
    private Bundle bundle = new Bundle();

    public static LoginIntentHelper getInstance() {
        return INSTANCE;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
