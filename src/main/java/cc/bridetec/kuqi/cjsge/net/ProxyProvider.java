package cc.bridetec.kuqi.cjsge.net;

import java.net.InetSocketAddress;

/**
 * Gives the proxy that requests go through, or null for none.
 */
public interface ProxyProvider {
    InetSocketAddress getProxyAddress();
}
