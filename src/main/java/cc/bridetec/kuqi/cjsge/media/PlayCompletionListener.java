/*
 * Handles the player's completion callback for PlayController. On a real finish it resets the
 * controller's error counters and stops playback. Unless checkSleepSetsEnd returns true, it then
 * either clears the shared PlaybackState position after the last chapter or asks for the next
 * chapter. On an early callback it replays from seekOffset up to three times, then hands off to
 * the controller's error listener.
 */
package cc.bridetec.kuqi.cjsge.media;

import cc.bridetec.kuqi.cjsge.util.Logger;

class PlayCompletionListener implements CompletionListener {
	final PlayController controller;

	PlayCompletionListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onCompletion(BasePlayer player) {
		Logger.debug("PlayController", "收到播放器完成播放消息");
		// The completion callback also fires when playback has not really finished. Only a real
		// finish clears the retry counters and longStartBuffer and moves on.
		if (player.isCompleted()) {
			Logger.debug("PlayController", "完成播放");
			controller.errorCount = 0;
			controller.errorReplayCount = 0;
			controller.error31Count = 0;
			controller.longStartBuffer = false;
			controller.error31WindowStart = 0L;
			controller.stopPlayback();

			// When checkSleepSetsEnd returns true, both branches are skipped, so playback stays
			// stopped and the index is left unchanged.
			if (!controller.checkSleepSetsEnd()) {
				// 最后一章播完后清空当前位置
				if (PlaybackState.mIndex == PlaybackState.mChapterList.size() - 1) {
					PlaybackState.mIndex = -1;
					PlaybackState.mRid = 0;
				} else {
					controller.sendNextBroadcast();
				}
			}
		} else {
			// Only this code raises earlyCompletionCount. With a null player and a count below 3,
			// the callback does nothing.
			if (PlayController.player != null && controller.earlyCompletionCount < 3) {
				controller.earlyCompletionCount++;
				Logger.debug("starttime", "4whereto" + controller.seekOffset);
				PlayController.player.playFrom(controller.seekOffset);
			} else if (controller.earlyCompletionCount >= 3) {
				controller.errorListener.onError(player, 0, 0);
			}
		}
	}
}
