/*
 * Starts playback of the local cache path on its own thread once PlayHandler or ReloadHandler has
 * judged enough is buffered. It creates the shared SystemNetPlayer on first use, wires the
 * controller's listeners to it, and retries play every 3 seconds. On failure it reports the error
 * and moves to the next chapter. On success it sets the duration, applies the book's skip-head
 * position and starts the progress timer.
 */
package cc.bridetec.kuqi.cjsge.media;

import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Logger;

class PlayRunnable implements Runnable {
	final PlayController controller;

	PlayRunnable(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			try {
				Logger.info("PlayController", "PlayRunnable.run()");
				boolean started = false;
				controller.notifyLoading(false);

				if (PlayController.player == null) {
					PlayController.player = new SystemNetPlayer();
					PlayController.player.setErrorListener(controller.errorListener);
					Logger.e("starttime", "mPlayer == null");
					PlayController.player.setCompletionListener(controller.completionListener);
				}

				started = PlayController.player.play(controller.localPath);

				// 播放失败时最多重试3次
				while (!started && controller.loopCount < 3) {
					Thread.sleep(3000L);
					controller.loopCount++;
					Logger.debug("PlayController", "播放重试 " + controller.loopCount + "次");
					started = PlayController.player.play(controller.localPath);
				}

				if (!started) { // 播放不成功
					if (PlayController.player.getError() != null) {
						controller.handleError(" MediaPlayerPlayInnerError: ",
								PlayController.player.getError());
						Logger.e("PLAY_ERROR_TEST", "播放InnerError");
					}

					AnalyticsLogger.logEventWithValue("PlayFail", "StartException");

					if (controller.chapter != null) {
						controller.handleError("开始播放错误 " + controller.chapter.name);
					}

					// A failed start sets longStartBuffer. A real completion clears it.
					controller.longStartBuffer = true;

					controller.notifyError(PlaybackState.mBookId, 0, 4);

					controller.stopPlayback();
					controller.sendNextBroadcast();
				} else {
					controller.notifyPlaybackState(false);
					if (PlayController.player.getDuration() - controller.stopPosition <= 120000
							|| controller.stopPosition - PlayController.player.getDuration() <= 120000) {
						controller.stopPosition = PlayController.player.getDuration();
					}

					// skipHeadMs is stored on the controller, where PlayHandler also uses it in
					// its buffer start threshold.
					controller.skipHeadMs = controller.chapter == null ? 0L : controller.historyStore
							.getSkipHeadMs(controller.chapter.bookId);
					// seekOffset is raised to skipHeadMs only when it is below skipHeadMs and the
					// chapter is longer. For example, skipHeadMs 60000 and seekOffset 0 in a
					// 300000 ms chapter seek to 60000.
					if (controller.seekOffset < controller.skipHeadMs
							&& controller.stopPosition > controller.skipHeadMs) {

						controller.seekOffset = (int) controller.skipHeadMs;
						Logger.debug("starttime", "播放器发送音频mLastPos: " + controller.seekOffset);
					}

					if (controller.seekOffset != 0) {
						controller.seekTo(controller.seekOffset);
					}

					Logger.debug("PlayController", "播放器发送音频总时间: " + controller.stopPosition);
					controller.notifyDuration(controller.stopPosition);
					controller.startProgressTimer();
				}
			} catch (Exception e) {
				// Any exception during start waits 3 seconds, then skips to the next chapter
				// without calling notifyError. An interrupt during that sleep reaches the outer
				// catch.
				controller.handleError(" MediaPlayerPlayException: ", e);
				AnalyticsLogger.logEventWithValue("PlayFail", "StartException");
				Thread.sleep(3000L);
				controller.longStartBuffer = true;
				controller.stopPlayback();
				controller.sendNextBroadcast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
