package cc.bridetec.kuqi.cjsge.share;

import android.content.Context;

import cc.bridetec.kuqi.cjsge.util.PrefUtil;

/**
 * The Weibo access token kept in the settings (weibo_token).
 */
public class ShareAuthHelper {
    public static com.sina.weibo.sdk.auth.a readAccessToken(Context context) {
        return new com.sina.weibo.sdk.auth.a(PrefUtil.getString("weibo_token", ""));
    }
}
