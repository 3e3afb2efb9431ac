/*
 * Passes previous and next requests to whichever external control listener MainPlayController
 * holds at that moment, and does nothing when none is set.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.media.PlayControlListener;

class PlayControlForwarder implements PlayControlListener {
		
		@Override
		public void onPrevious() {
			if (MainPlayController.externalPlayControlListener != null) {
				MainPlayController.externalPlayControlListener.onPrevious();
			}
		}

		@Override
		public void onNext() {
			if (MainPlayController.externalPlayControlListener != null) {
				MainPlayController.externalPlayControlListener.onNext();
			}
		}
	}
