/*
 * Receives playback events for the UI. Every progress value is cached in MainPlayController's
 * static fields no matter what the UI state is. Only while AppSettings.isAppActivityOpened is true
 * is a runnable carrying the new value posted through runOnUiThread. Position changes also go to
 * the external event listener and reset the bubble image.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.bubble.BubbleLayout;
import cc.bridetec.kuqi.cjsge.chapterlist.DurationTask;
import cc.bridetec.kuqi.cjsge.chapterlist.OffsetTask;
import cc.bridetec.kuqi.cjsge.chapterlist.PositionTask;
import cc.bridetec.kuqi.cjsge.chapterlist.ProgressUpdateTask;
import cc.bridetec.kuqi.cjsge.chapterlist.RefreshTask;
import cc.bridetec.kuqi.cjsge.chapterlist.StopPlayerTask;
import cc.bridetec.kuqi.cjsge.chapterlist.TotalBufferTask;
import cc.bridetec.kuqi.cjsge.media.PlayEventListener;
import cc.bridetec.kuqi.cjsge.util.AppSettings;

class PlayEventHandler implements PlayEventListener {
		
		@Override
		public void onPlayStateChanged(boolean isPlaying) {
			if (AppSettings.isAppActivityOpened) {
				// Sends the same message code as sendBufferingMessage(false) on every state change
				// and ignores isPlaying.
				MainPlayController.handler.sendMessage(MainPlayController.handler.obtainMessage(
						134217730, false));
				MainPlayController.activity.runOnUiThread(new StopPlayerTask());
			}
		}

		@Override
		public void onPositionChanged(boolean isPlaying, int event) {
			if (MainPlayController.externalPlayEventListener != null) {
				// The external listener gets the event before any UI work, even while the activity
				// is closed.
				MainPlayController.externalPlayEventListener.onPositionChanged(isPlaying,event);
			}
			if(AppSettings.isAppActivityOpened)
				MainPlayController.activity.runOnUiThread(new RefreshTask());

			// Not gated by the activity flag; the bubble image is reset on every position event.
			if (BubbleLayout.getImgBubble() != null) {
				BubbleLayout.getImgBubble().setImageResource(R.drawable.kw_mx_btn_volume);
			}
		}

		@Override
		public void onStatusChanged(boolean isPlaying, int err_code, int errPos,
				int percent) {
			if (AppSettings.isAppActivityOpened) {
				// The four values are captured in the runnable because it runs later on the UI
				// thread.
				MainPlayController.activity.runOnUiThread(new ProgressUpdateTask(isPlaying,
						err_code, errPos, percent));
			}
		}

		@Override
		public void onTotalBufferChanged(boolean isPlaying, long total_buffer) {
			// Cached before the open check, so a panel built after the activity reopens still gets
			// this value.
			MainPlayController.mTotalBuffer = total_buffer;
			if (AppSettings.isAppActivityOpened)
				MainPlayController.activity.runOnUiThread(new OffsetTask(this, total_buffer));
		}

		@Override
		public void onBufferChanged(boolean isPlaying, long buffer) {
			MainPlayController.mBuffer = buffer;
			if (AppSettings.isAppActivityOpened)
				MainPlayController.activity.runOnUiThread(new TotalBufferTask(this, buffer));
		}

		@Override
		public void onDurationChanged(boolean isPlaying, long duration) {
			MainPlayController.mDuration = duration;
			if(AppSettings.isAppActivityOpened)
				MainPlayController.activity.runOnUiThread(new DurationTask(this, duration));
		}

		@Override
		public void onCurrentPositionChanged(boolean isPlaying, long position) {
			MainPlayController.mCurrentPosition = position;
			if(AppSettings.isAppActivityOpened)
				MainPlayController.activity.runOnUiThread(new PositionTask(this, position));
		}
	}
