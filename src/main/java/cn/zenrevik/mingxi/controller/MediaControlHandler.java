/*
 * Turns media-control callbacks into work for the shared handler or into a broadcast. Playing and
 * buffering states go to the handler as messages that carry the flag as their object, while seeks
 * go out as a "kw.mingxi.seek" broadcast with local and pos extras.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;

import cc.bridetec.kuqi.cjsge.media.MediaControlListener;

class MediaControlHandler implements MediaControlListener {
		@Override
		public void onPlayStateChanged(boolean isPlaying) {
			// Both branches use the same message code and differ only in the Boolean object, so
			// the receiver must read the state from the message object.
			if (isPlaying)
				MainPlayController.handler.sendMessage(MainPlayController.handler.obtainMessage(
						134217729, true));
			else
				MainPlayController.handler.sendMessage(MainPlayController.handler.obtainMessage(
						134217729, false));
		}

		@Override
		public void onSeek(boolean local, int pos) {
			Intent intent = new Intent("kw.mingxi.seek");
			intent.putExtra("local", local);
			intent.putExtra("pos", pos);
			// Needs MainPlayController.activity, which getInstance sets.
			MainPlayController.activity.sendBroadcast(intent);
		}

		@Override
		public void onLoadingChanged(boolean isBuffering) {
			if (isBuffering) {
				MainPlayController.handler.sendMessage(MainPlayController.handler.obtainMessage(134217730, true));
			} else
				MainPlayController.handler.sendMessage(MainPlayController.handler.obtainMessage(134217730, false));
		}
	}
