// Stand-in for the carrier one-key login service behind OneKeyLoginHelper.isAvailable(): no SIM, no
// carrier, so no number.
package standin.onekey;

public class CarrierAuth {
    /** The phone number the carrier vouches for; null when one-key login cannot be offered. */
    public static String phoneNumber() {
        return null;
    }
}
