/*
 * Posts Weibo statuses through the base class, which adds the access token. It can post a plain
 * text status, or one with a link and a picture id. Both methods build a parameter set, add
 * coordinates only when they are given, and POST to a path under API_SERVER.
 */
package cc.bridetec.kuqi.cjsge.weibo;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboStatusApi extends AbstractWeiboApi{

    /**
     * 构造函数
     * @param accessToken 授权信息
     */
    public WeiboStatusApi(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /**
     * 发送一条原创微博
     * @param status 微博内容
     * @param lat 纬度
     * @param lon 经度
     * @param listener 请求回调
     */
    public final void publishStatus(String status, String lat, String lon, WeiboShareListener listener) {
    	final WeiboParameters params = new WeiboParameters();
        params.add("status", status);
        // Longitude goes under the key long and latitude under lat. Null or empty strings are left
        // out, so either one may be sent alone.
        if (!TextUtils.isEmpty(lon)) {
            params.add("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.add("lat", lat);
        }
        executeRequest(API_SERVER + "/statuses/update.json", params, HTTPMETHOD_POST, listener);
    }

    /**
     * 发布一条带图片链接的微博
     */
    public final void publishStatusWithPic(String status, String url, String picId, String lat, String lon, WeiboShareListener listener){
    	final WeiboParameters params = new WeiboParameters();
        // Only this method adds a source parameter, with the literal value shown.
        params.add("source", "YOUR_WEIBO_APP_KEY");
        params.add("status", status);
        params.add("url", url);
        params.add("pic_id", picId);
        if (!TextUtils.isEmpty(lon)) {
            params.add("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.add("lat", lat);
        }
        executeRequest(API_SERVER + "/statuses/upload_url_text.json", params, HTTPMETHOD_POST, listener);
    }
}
