package rm;

/** The host app's type id, sent with the identity check. */
public class a_2 {
    public static int appType = 1;

    public static int a() {
        return appType;
    }
}
