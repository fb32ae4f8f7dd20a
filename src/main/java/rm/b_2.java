package rm;

/** One-key login switch; the host app turns it on. */
public class b_2 {
    public static boolean i = false;
}
