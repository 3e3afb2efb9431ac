/*
 * Base for Weibo API calls. It keeps the OAuth 2.0 token and adds it as the access_token parameter
 * to each request before passing the URL, parameters, method and callback to WeiboHttpClient.
 * Subclasses build parameters and pass a full URL under API_SERVER.
 */
package cc.bridetec.kuqi.cjsge.weibo;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;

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

    private Oauth2AccessToken accessToken;

    private String token;
    
    /**
     * 构造函数，传入 OAuth 2.0 Access Token
     *
     *@param accessToken 授权信息，可为 null
     */
    public AbstractWeiboApi(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
        if (this.accessToken != null) {
            token = this.accessToken.getToken();
        }
    }

    /**
     * 附加 access_token 后发送请求
     */
    protected final void executeRequest(final String url, final WeiboParameters params,
            final String httpMethod, final WeiboShareListener listener) {
        // This changes the caller's params object in place. token is null when the constructor got
        // a null access token.
        params.add("access_token", token);
        WeiboHttpClient.execute(url, params, httpMethod, listener);
    }
}
