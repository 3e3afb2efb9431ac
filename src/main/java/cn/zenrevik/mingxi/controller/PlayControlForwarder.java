/*
 * Passes previous and next requests to whichever external control listener MainPlayController
 * holds at that moment, and does nothing when none is set.
 */
package cn.zenrevik.mingxi.controller;

import cc.bridetec.kuqi.cjsge.media.StateListener;

class PlayControlForwarder implements StateListener {
		
		@Override
		public void onOpen() {
			if (MainPlayController.externalPlayControlListener != null) {
				MainPlayController.externalPlayControlListener.onOpen();
			}
		}

		@Override
		public void onClose() {
			if (MainPlayController.externalPlayControlListener != null) {
				MainPlayController.externalPlayControlListener.onClose();
			}
		}
	}
