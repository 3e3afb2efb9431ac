package cc.bridetec.kuqi.cjsge.util;

/**
 * The link request's cipher: each byte is XORed with the key, repeated over the data. Applying it
 * twice gives the data back.
 */
public class CryptoUtils {
    public static byte[] encrypt(byte[] data, int length, byte[] key, int keyLength) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (data[i] ^ key[i % keyLength]);
        }
        return out;
    }
}
