/*
 * Encodes bytes as standard Base64 text, without line breaks.
 */
package belroria.crypto;

public class Base64 {

    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
