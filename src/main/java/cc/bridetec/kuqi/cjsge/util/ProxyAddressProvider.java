/*
 * Implements ProxyProvider by returning null from getProxyAddress on every call. The constructor
 * stores the context and fetches the connectivity and telephony system services into fields.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cc.bridetec.kuqi.cjsge.net.ProxyProvider;

import java.net.InetSocketAddress;

public class ProxyAddressProvider implements ProxyProvider {
    private Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    public ProxyAddressProvider(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public final InetSocketAddress getProxyAddress() {
        return null;
    }
}
