package rm;

/** One-key login switch; the host app turns it on. */
public class OneKeyLoginSwitch {
    public static boolean enabled = false;
}
