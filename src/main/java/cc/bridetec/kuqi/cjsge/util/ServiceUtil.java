package cc.bridetec.kuqi.cjsge.util;

import android.content.Context;

/**
 * Records that a service was told to exit, in the settings under the service's class name.
 */
public class ServiceUtil {
    private final String key;

    private ServiceUtil(Context service) {
        key = "sp_exited_" + service.getClass().getSimpleName();
    }

    public static ServiceUtil getInstance(Context service) {
        return new ServiceUtil(service);
    }

    public void setExited(boolean exited) {
        PrefUtil.putBoolean(key, exited);
    }
}
