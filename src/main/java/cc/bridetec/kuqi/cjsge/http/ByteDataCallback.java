package cc.bridetec.kuqi.cjsge.http;

/**
 * Receives a whole response body.
 */
public interface ByteDataCallback {
    void onBytes(byte[] bytes);
}
