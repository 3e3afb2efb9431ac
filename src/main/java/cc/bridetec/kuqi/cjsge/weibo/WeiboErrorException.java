package cc.bridetec.kuqi.cjsge.weibo;

public class WeiboErrorException extends com.sina.weibo.sdk.a.c {

    /**
     * Numeric error code kept with the message, fixed at construction.
     */
    private final int errorCode;

    public WeiboErrorException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }
}
