package cc.bridetec.kuqi.cjsge.wxapi;

import android.util.Log;

/**
 * Stand-in for sharing through WeChat, whose SDK and app are not here: the share is written to the
 * Android log under the tag "WeChat", to the moments (timeline) or to a friend.
 */
public class ShareSender {
    public static void share(boolean timeline, String imgUrl) {
        Log.i("WeChat", (timeline ? "moments " : "friend ") + imgUrl);
    }
}
