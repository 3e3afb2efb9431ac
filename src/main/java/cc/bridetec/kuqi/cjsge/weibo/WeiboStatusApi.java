package cc.bridetec.kuqi.cjsge.weibo;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.f;

public class WeiboStatusApi extends AbstractWeiboApi{

    /**
     * 构造函数
     * @param accessToken 授权信息
     */
    public WeiboStatusApi(com.sina.weibo.sdk.auth.a accessToken) {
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
    	final f params = new f();
        params.a("status", status);
        // Coordinates are optional: an empty or null longitude or latitude is left out of the
        // request rather than sent blank.
        if (!TextUtils.isEmpty(lon)) {
            params.a("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.a("lat", lat);
        }
        executeRequest(API_SERVER + "/statuses/update.json", params, HTTPMETHOD_POST, listener);
    }

    /**
     * 发布一条带图片链接的微博
     */
    public final void publishStatusWithPic(String status, String url, String picId, String lat, String lon, WeiboShareListener listener){
    	// Unlike publishStatus, this request also sends source, url and pic_id, and the last two
    	// are passed without any emptiness check.
    	final f params = new f();
        params.a("source", "YOUR_WEIBO_APP_KEY");
        params.a("status", status);
        params.a("url", url);
        params.a("pic_id", picId);
        if (!TextUtils.isEmpty(lon)) {
            params.a("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.a("lat", lat);
        }
        executeRequest(API_SERVER + "/statuses/upload_url_text.json", params, HTTPMETHOD_POST, listener);
    }
}
