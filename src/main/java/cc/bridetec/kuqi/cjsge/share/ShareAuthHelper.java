package cc.bridetec.kuqi.cjsge.share;

import android.content.Context;

import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The Weibo access token kept in the settings (weibo_token).
 */
public class ShareAuthHelper {
    public static Oauth2AccessToken readAccessToken(Context context) {
        return new Oauth2AccessToken(PrefUtil.getString("weibo_token", ""));
    }
}
