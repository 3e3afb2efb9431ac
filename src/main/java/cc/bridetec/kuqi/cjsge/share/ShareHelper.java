package cc.bridetec.kuqi.cjsge.share;

import android.content.Intent;

import cc.bridetec.kuqi.cjsge.fragment.SinaShareFragment;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;

/**
 * Shares the playing book on Weibo: opens the share screen with the book's cover.
 */
public class ShareHelper {
    public void share(String imgUrl) {
        Intent intent = new Intent(PlaybackState.mActivity, SinaShareFragment.class);
        intent.putExtra("imgUrl", imgUrl);
        PlaybackState.mActivity.startActivity(intent);
    }
}
