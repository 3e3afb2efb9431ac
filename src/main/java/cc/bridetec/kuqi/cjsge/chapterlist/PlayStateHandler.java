/*
 * Applies playback-state messages to the UI. Code 134217729 swaps the play button and floating
 * bubble images according to the boolean in msg.obj, and code 134217730 shows or hides the
 * common_tag view. Views change only while AppSettings.isAppActivityOpened is set, or when the
 * bubble image exists.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.bubble.BubbleLayout;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.util.AppSettings;

public class PlayStateHandler extends Handler {

	@Override
	public void handleMessage(final Message msg) {
		// Every message must carry a Boolean; a null obj throws on unboxing before the switch.
		final boolean flag = (Boolean) msg.obj;
		switch (msg.what) {
		case 134217729:
			if (flag) {
				if (AppSettings.isAppActivityOpened) {
					MainPlayController.playButton.setBackgroundResource(R.drawable.play);
				}
				if (BubbleLayout.getImgBubble() != null) {
					BubbleLayout.getImgBubble().setImageResource(R.drawable.floating_icon_c);
				}
			} else {
				if (AppSettings.isAppActivityOpened) {
					MainPlayController.playButton.setBackgroundResource(R.drawable.pause_style);
				}
				if (BubbleLayout.getImgBubble() != null) {
					BubbleLayout.getImgBubble().setImageResource(R.drawable.floating_icon_b);
				}
			}
			break;
		case 134217730:
			if (AppSettings.isAppActivityOpened) {
				if (flag) {
					PlaybackState.mActivity.findViewById(R.id.common_tag).setVisibility(View.VISIBLE);
				} else {
					PlaybackState.mActivity.findViewById(R.id.common_tag).setVisibility(View.GONE);
				}
			}
			break;
		}
	}

}
