/*
 * Hides the bubble when playback starts or stops; on start it first rebuilds the panel with the
 * cached progress.
 */
package cn.zenrevik.mingxi.controller;

import cc.bridetec.kuqi.cjsge.media.PlayerListener;

class PlayStateHandler implements PlayerListener {
		
		@Override
		public void onStop() {
			MainPlayController.hideBubble();
		}

		@Override
		public void onStart() {
			MainPlayController.showBubble();
			MainPlayController.hideBubble();
		}
	}
