/*
 * Opens an HttpURLConnection, through an HTTP proxy when the ProxyProvider gives an address, sends
 * an optional Range header and streams the body in 8 KB chunks to the StreamCallback. The callback
 * gets onStart with the status and length, onData for each chunk, and onEnd with the result and
 * byte count on each return, the no-network one included. A false return from onStart or onData
 * cancels the transfer. Network exceptions become the negative codes.
 */
package cc.bridetec.kuqi.cjsge.http;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.net.ProxyProvider;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ProxyAddressProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Fetches a URL, or a byte range of it, and streams the body to the StreamCallback. request
 * returns 0, or one of the negative codes below, which AnalyticsLogger names.
 */
public class HttpRequester {
    public static final int UNKNOWN = -1;
    public static final int CONNECT_TIMEOUT = -2;
    public static final int NOT_FOUND = -3;
    public static final int READ_TIMEOUT = -4;
    public static final int CANCEL = -5;
    public static final int NO_NETWORK = -6;
    public static final int HOST_NOT_RESOLVED = -7;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;

    /**
     * A default callback, so request works even before setStreamCallback is called.
     */
    private StreamCallback callback = new StreamCallback();
    private final ProxyProvider proxyProvider = new ProxyAddressProvider(App.getContext());

    public void setStreamCallback(StreamCallback callback) {
        this.callback = callback;
    }

    /**
     * from and to are the first and last byte wanted; from 0 with to -1 asks for the whole body,
     * to -1 alone for everything from from on.
     */
    public int request(String url, long from, long to) {
        // Checked before any connection is made; onEnd still receives the code, with 0 bytes.
        if (!NetworkUtil.isNetworkAvailable()) {
            callback.onEnd(NO_NETWORK, 0);
            return NO_NETWORK;
        }
        int received = 0;
        int result;
        HttpURLConnection conn = null;
        boolean connected = false;
        try {
            conn = open(new URL(url));
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            if (from > 0 || to >= 0) {
                // From 100 with to -1 sends "bytes=100-", from 0 with to 499 sends "bytes=0-499",
                // and from 0 with to -1 sends no header.
                conn.setRequestProperty("Range", "bytes=" + from + "-" + (to >= 0 ? String.valueOf(to) : ""));
            }
            conn.connect();
            connected = true;
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                result = NOT_FOUND;
            } else if (status / 100 != 2) {
                result = UNKNOWN;
            } else if (!callback.onStart(status, conn.getContentLength())) {
                result = CANCEL;
            } else {
                result = 0;
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    received += len;
                    if (!callback.onData(buf, 0, len)) {
                        result = CANCEL;
                        break;
                    }
                }
                in.close();
            }
        } catch (UnknownHostException e) {
            result = HOST_NOT_RESOLVED;
        } catch (ConnectException e) {
            result = CONNECT_TIMEOUT;
        } catch (SocketTimeoutException e) {
            // connected separates a timeout while reading the body from one while connecting.
            result = connected ? READ_TIMEOUT : CONNECT_TIMEOUT;
        } catch (IOException e) {
            Logger.log(e);
            result = connected ? READ_TIMEOUT : CONNECT_TIMEOUT;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on errors as well.
                conn.disconnect();
            }
        }
        callback.onEnd(result, received);
        return result;
    }

    private HttpURLConnection open(URL url) throws IOException {
        InetSocketAddress proxy = proxyProvider.getProxyAddress();
        // With no proxy address, the connection goes direct.
        if (proxy == null) {
            return (HttpURLConnection) url.openConnection();
        }
        return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
    }
}
