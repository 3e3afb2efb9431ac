/*
 * Gives bound clients access to the service's listener slots by writing PlayService's fields
 * directly. The play-state and player-event setters fill a slot only while it is empty, so a
 * second client cannot replace the first until the matching clear runs. The chapter controller
 * setter always overwrites.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.os.Binder;

public class PlayServiceBinder extends Binder {
	final PlayService service;

	public PlayServiceBinder(PlayService service) {
		this.service = service;
	}

	public final void setPlayStateListener(MediaControlListener listener) {
		if (service.playStateListener == null) {
			service.playStateListener = listener;
		}
	}

	public final void clearPlayStateListener() {
		service.playStateListener = null;
	}

	public final void setPlayerEventListener(PlayEventListener listener) {
		if (service.playerEventListener == null) {
			service.playerEventListener = listener;
		}
	}

	public final void clearPlayerEventListener() {
		service.playerEventListener = null;
	}

	public final void setChapterController(PlayerListener controller) {
		service.chapterController = controller;
	}

	public final void clearChapterController() {
		service.chapterController = null;
	}

	/**
	 * Requires service.controller, which is created in onCreate.
	 */
	public final void clearPlayQueueListener() {
		service.controller.setChapterListener(null);
	}

	public final void setPlayQueueListener(StateListener listener) {
		service.controller.setChapterListener(listener);
	}
}
