package cc.bridetec.kuqi.cjsge.util;

import android.util.Base64;

/**
 * Base64 for the link request's encrypted query.
 */
public class Base64Codec {
    public static byte[] encode(byte[] data, int length) {
        return Base64.encode(data, 0, length, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
