package cc.bridetec.kuqi.cjsge.util;

/**
 * Byte array helpers for the content server's reply format.
 */
public class ByteUtils {
    /** The first index at or after from where pattern starts in buf, or -1. */
    public static int indexOf(byte[] buf, int from, byte[] pattern) {
        outer:
        for (int i = Math.max(from, 0); i <= buf.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (buf[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Four bytes as an int, most significant byte first when bigEndian, else last. */
    public static int toInt(byte[] bytes, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = bytes[bigEndian ? i : 3 - i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }
}
