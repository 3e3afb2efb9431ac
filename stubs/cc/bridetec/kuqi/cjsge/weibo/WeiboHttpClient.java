package cc.bridetec.kuqi.cjsge.weibo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Weibo API, which cannot be reached here. A posted status gets a new id; the
 * same status text posted again gets error_code 20019, as the service answers. The answer comes
 * later on the main thread, as the service's does. Requests are logged under the tag "Weibo".
 */
public class WeiboHttpClient {
    private static final List<String> posted = new ArrayList<String>();

    public static synchronized void execute(String url, Map<String, String> params, String method, final WeiboShareListener listener) {
        Log.i("Weibo", method + " " + url + " " + params);
        final String status = params.get("status");
        final boolean repeated = posted.contains(status);
        if (!repeated) {
            posted.add(status);
        }
        final int id = posted.size();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (repeated) {
                    listener.onError(new com.sina.weibo.sdk.exception.WeiboException("{\"error\":\"repeated weibo text!\",\"error_code\":\"20019\"}"));
                } else {
                    listener.onComplete("{\"id\":" + id + ",\"text\":\"" + status.replace("\"", "\\\"") + "\"}");
                }
            }
        });
    }
}
