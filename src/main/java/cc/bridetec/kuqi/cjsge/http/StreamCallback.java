package cc.bridetec.kuqi.cjsge.http;

/**
 * Receives a response body as it arrives. onStart gets the HTTP status and the content length
 * (-1 when unknown), onData each chunk, onEnd the request's result code (0 or an HttpRequester
 * error) and the bytes received. A false return from onStart or onData cancels the request.
 */
public class StreamCallback {
    public boolean onStart(int status, int contentLength) {
        return true;
    }

    public boolean onData(byte[] buf, int off, int len) {
        return true;
    }

    public void onEnd(int result, int received) {
    }
}
