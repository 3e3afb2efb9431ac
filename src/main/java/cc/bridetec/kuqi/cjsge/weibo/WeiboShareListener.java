package cc.bridetec.kuqi.cjsge.weibo;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * The outcome of a Weibo request: the reply on success, the error otherwise.
 */
public interface WeiboShareListener {
    void onComplete(String response);

    void onError(WeiboException error);
}
