/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Decoder, which later JDKs no longer have.
 * Only the member the project calls; the work is handed on to java.util.Base64.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    /**
     * Malformed input throws the unchecked IllegalArgumentException of java.util.Base64 here,
     * whereas the JDK 8 class reports format errors as an IOException.
     */
    public byte[] decodeBuffer(String text) throws IOException {
        return Base64.getDecoder().decode(text);
    }
}
