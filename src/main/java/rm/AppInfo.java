package rm;

/** The host app's type id, sent with the identity check. */
public class AppInfo {
    public static int appType = 1;

    public static int getAppType() {
        return appType;
    }
}
