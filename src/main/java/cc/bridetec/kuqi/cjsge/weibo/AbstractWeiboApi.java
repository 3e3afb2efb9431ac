package cc.bridetec.kuqi.cjsge.weibo;

import com.sina.weibo.sdk.auth.f;

public abstract class AbstractWeiboApi {

    /**
     * HTTP请求方式，GET
     */
    public static final String HTTPMETHOD_GET = "GET";

    /**
     * HTTP请求方式，POST
     */
    public static final String HTTPMETHOD_POST = "POST";

    /**
     * 微博 API 地址
     */
    public static final String API_SERVER = "https://api.weibo.com/2";

    private com.sina.weibo.sdk.auth.a accessToken;

    private String token;
    
    /**
     * 构造函数，传入 OAuth 2.0 Access Token
     *
     *@param accessToken 授权信息，可为 null
     */
    public AbstractWeiboApi(com.sina.weibo.sdk.auth.a accessToken) {
        this.accessToken = accessToken;
        // A null accessToken leaves token null, and executeRequest still writes that null under
        // access_token.
        if (this.accessToken != null) {
            token = this.accessToken.c();
        }
    }

    /**
     * 附加 access_token 后发送请求
     */
    protected final void executeRequest(final String url, final f params, final String httpMethod,
            final WeiboShareListener listener) {
        // Every request passes through here, so access_token is written into the caller's own
        // params object before it is sent.
        params.a("access_token", token);
        WeiboHttpClient.execute(url, params, httpMethod, listener);
    }
}
