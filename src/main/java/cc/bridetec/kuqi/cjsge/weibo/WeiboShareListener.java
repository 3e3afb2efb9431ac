package cc.bridetec.kuqi.cjsge.weibo;

/**
 * The outcome of a Weibo request: the reply on success, the error otherwise.
 */
public interface WeiboShareListener {
    void onComplete(String response);

    void onError(com.sina.weibo.sdk.a.c error);
}
