package push.lite.pelmetra.com;

import java.util.Base64;

/**
 * Standard Base64 (A-Z, a-z, 0-9, '+', '/', '=' padding), as HTTP Basic authorization, the
 * CloudAccount header and the device CGI values take it. Push messages use Base64CoderPush, whose
 * alphabet differs.
 */
public class Base64Coder {
    public static String encodeString(String s) {
        // Uses the platform default charset, as decodeString does.
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    public static String decodeString(String s) {
        return new String(Base64.getDecoder().decode(s));
    }

    private Base64Coder() { // not instantiable
        super();
    }
}
