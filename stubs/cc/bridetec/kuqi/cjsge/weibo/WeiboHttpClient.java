package cc.bridetec.kuqi.cjsge.weibo;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Weibo API, which cannot be reached here. A posted status gets a new id; the
 * same status text posted again gets error_code 20019, as the service answers. Requests are
 * logged under the tag "Weibo".
 */
public class WeiboHttpClient {
    private static final List<String> posted = new ArrayList<String>();

    public static synchronized void execute(String url, Map<String, String> params, String method, WeiboShareListener listener) {
        Log.i("Weibo", method + " " + url + " " + params);
        String status = params.get("status");
        if (posted.contains(status)) {
            listener.onError(new com.sina.weibo.sdk.a.c("{\"error\":\"repeated weibo text!\",\"error_code\":\"20019\"}"));
            return;
        }
        posted.add(status);
        listener.onComplete("{\"id\":" + posted.size() + ",\"text\":\"" + status.replace("\"", "\\\"") + "\"}");
    }
}
