/*
 * A private constructor means decode is only ever called statically.
 */
package unnamed;

/** StringTable compiles against this; it decodes nothing and returns its input. */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static byte[] decode(byte[] data, String key) {
        return data;
    }
}
