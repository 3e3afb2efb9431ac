/*
 * Weibo SDK exception that keeps a numeric error code alongside its message.
 */
package cc.bridetec.kuqi.cjsge.weibo;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboErrorException extends WeiboException {

    private final int errorCode;

    public WeiboErrorException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }
}
