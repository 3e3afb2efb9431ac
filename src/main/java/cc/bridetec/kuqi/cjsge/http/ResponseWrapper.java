/*
 * Buffers the streamed body in memory between onStart and onEnd: each onStart opens a fresh
 * buffer, each onData appends to it, and onEnd either delivers or discards it.
 */
package cc.bridetec.kuqi.cjsge.http;

import java.io.ByteArrayOutputStream;

/**
 * Collects a response body and hands it whole to a ByteDataCallback once the request succeeded.
 */
public class ResponseWrapper extends StreamCallback {
    private final ByteDataCallback callback;
    private ByteArrayOutputStream buffer;

    public ResponseWrapper(ByteDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onStart(int status, int contentLength) {
        buffer = new ByteArrayOutputStream();
        return true;
    }

    @Override
    public boolean onData(byte[] buf, int off, int len) {
        // Relies on onStart having created the buffer first.
        buffer.write(buf, off, len);
        return true;
    }

    @Override
    public void onEnd(int result, int received) {
        // A result of 0 means success. The null check skips delivery when onEnd arrives without an
        // earlier onStart.
        if (result == 0 && buffer != null) {
            callback.onBytes(buffer.toByteArray());
        }
        // Releasing the buffer also keeps a repeated onEnd from delivering the same bytes twice.
        buffer = null;
    }
}
