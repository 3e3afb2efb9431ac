package cc.bridetec.kuqi.cjsge.net;

import android.net.NetworkInfo;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;

/**
 * The network state as text for the request reports: getBrief the type, getDetail the type, state
 * and extra information.
 */
public class NetworkStatus {
    public static String getBrief() {
        NetworkInfo info = NetworkUtil.activeNetwork(App.getContext());
        return info == null ? "NONE" : info.getTypeName();
    }

    public static String getDetail() {
        NetworkInfo info = NetworkUtil.activeNetwork(App.getContext());
        return info == null ? "NONE" : info.getTypeName() + "/" + info.getSubtypeName() + "/" + info.getState() + "/" + info.getExtraInfo();
    }
}
