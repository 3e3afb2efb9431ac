/*
 * Decides what PlayController does when the player reports an error. Environment checks come
 * first: a missing SD card, available space at or below 10, or no network each stop the chapter
 * with the same error report and a toast. Otherwise some what/extra pairs are ignored, error 31 is
 * counted in a time window, and two what==1 cases replay. Other errors replay twice before the rid
 * is added to mErrorList and the chapter is skipped. Every path returns true.
 */
package cc.bridetec.kuqi.cjsge.media;

import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class PlayErrorListener implements ErrorListener {
	final PlayController controller;

	PlayErrorListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onError(BasePlayer player, int what, int extra) {
		Logger.debug("PlayController", "收到播放器错误消息：what=" + what + ", extra=" + extra);
		// The three environment branches call stopPlayback but send no next-chapter broadcast, so
		// playback stays on this chapter instead of moving on.
		if (!ToastUtil.hasSdCard()) {
			controller.notifyLoading(false);
			PlaybackState.mErrorList.add(PlaybackState.mRid);
			controller.handleError(" Mediaplayer Error: sdcardNotFount");
			controller.notifyError(PlaybackState.mBookId, 0, 4);
			controller.stopPlayback();
			ToastUtil.show(Constants.TIP_NO_SDCARD_PLAY);

		} else if (ToastUtil.getAvailableSpace() <= 10) {

			controller.notifyLoading(false);
			PlaybackState.mErrorList.add(PlaybackState.mRid);
			controller.handleError(" Mediaplayer Error: noEnoughSpace");
			controller.notifyError(PlaybackState.mBookId, 0, 4);
			controller.stopPlayback();
			ToastUtil.show(Constants.TIP_NO_SPACE);

		} else if (!NetworkUtil.isNetworkAvailable()) {

			controller.notifyLoading(false);
			PlaybackState.mErrorList.add(PlaybackState.mRid);
			controller.handleError(" Mediaplayer Error: noNetwork");
			controller.notifyError(PlaybackState.mBookId, 0, 4);
			controller.stopPlayback();
			ToastUtil.show(Constants.TIP_CHECK_NETWORK);

		} else {
			if (what == -38 || what == 100 || what == Integer.MIN_VALUE || what == 44
					|| what == -1 && extra == 0) {
				// 这些错误忽略不处理
				return true;

			} else {
				// lastErrorTime is set for every error that is not ignored, before any branch
				// runs, and the error 31 window below is measured from it.
				controller.lastErrorTime = System.currentTimeMillis();

				// Error 31 is counted within a 5000 ms window from error31WindowStart. The sixth one inside
				// the window gives up on the chapter. For example, errors at 0, 1, 2, 3, 4 and 4.5
				// s make error31Count 6. An error outside the window starts a new window with a
				// count of 1.
				if (what == 31) {
					Logger.debug("PlayController", "错误 what == 31");

					if (controller.error31Count == 0) {
						controller.error31WindowStart = controller.lastErrorTime;
					}

					// 5秒内出现超过5次则放弃当前章节
					if (controller.lastErrorTime - controller.error31WindowStart <= 5000L) {
						controller.error31Count++;

						if (controller.error31Count > 5) {

							controller.handleError(" Mediaplayer Error: what==31 occur more than 5 times in 5 sec");
							AnalyticsLogger.logEventWithValue("PlayFail", "PlayingError");
							controller.notifyError(PlaybackState.mBookId, 0, 4);

							controller.error31Count = 0;
							controller.error31WindowStart = 0L;
							controller.stopPlayback();
							controller.sendNextBroadcast();

						} else {
							controller.replay();
						}

					} else {
						controller.error31Count = 1;
						controller.error31WindowStart = controller.lastErrorTime;
						controller.replay();
					}
				} else if (what == 1 && extra == 31) {
					// Both what==1 cases replay without touching errorReplayCount, so this
					// listener never gives up on them.
					controller.replay();
				} else if (what == 1 && (extra == -1004 || extra == Integer.MIN_VALUE)) {
					controller.replay();
				} else {
					// errorReplayCount allows two replays: at 0 and 1 it replays and counts up,
					// and at 2 the chapter is given up. PlayCompletionListener sets it back to 0
					// on a real finish.
					if (controller.errorReplayCount < 2) {
						controller.replay();
						controller.errorReplayCount++;
					} else {
						PlaybackState.mErrorList.add(PlaybackState.mRid);
						controller.handleError(" Mediaplayer Error: what == " + what
								+ " && extra == " + extra);
						AnalyticsLogger.logEventWithValue("PlayFail", "PlayingError");
						controller.notifyError(PlaybackState.mBookId, 0, 4);
						controller.stopPlayback();
						controller.sendNextBroadcast();
					}
				}
			}
		}
		return true;
	}
}
