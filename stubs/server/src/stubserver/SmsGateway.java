/*
 * Stand-in replacement for the telvoto app's server: its SMS gateway.
 *
 * Nothing is sent: each message is logged, and the last code per phone is kept
 * so that a test can read it. The codes live in system properties, which every
 * class loader of the JVM shares: a test's copy of this class (the Robolectric
 * sandbox loads classes anew) sees the codes of the server that is running.
 */
package stubserver;

public final class SmsGateway {
    private static final String KEY = "stubserver.sms.lastCode.";

    private SmsGateway() {
    }

    static void send(String phone, String code, String text) {
        System.setProperty(KEY + phone, code);
        System.out.println("[stubserver] SMS to " + phone + ": " + text);
    }

    /** The last code sent to {@code phone}, or null when none was. */
    public static String lastCode(String phone) {
        return System.getProperty(KEY + phone);
    }
}
