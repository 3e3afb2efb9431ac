/*
 * Relays player events to a PlayerPanel. Chapter changes and chapter progress for the panel's own
 * book trigger refreshChapterList, so the chapter labels and download button follow playback.
 * Events for other book ids, or when the panel has no book, do nothing, and all other events are
 * ignored.
 */
package cn.zenrevik.mingxi.controller;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

class PlayerEventListener implements PlayEventListener {

	final PlayerPanel panel;

	PlayerEventListener(PlayerPanel playerPanel) {
		super();
		panel = playerPanel;
	}

	@Override
	public void onPlayStateChanged(boolean isPlay) {
	}

	@Override
	public void onPositionChanged(boolean isBuffering, int bookId) {
		if (panel.book != null && panel.book.id == bookId) {
			panel.refreshChapterList();
		}
	}

	@Override
	public void onStatusChanged(boolean isPlaying, int bookId, int errorType, int errorCode) {
		if (panel.book != null && panel.book.id == bookId) {
			panel.refreshChapterList();
		}
	}

	@Override
	public void onTotalBufferChanged(boolean isBuffering, long fileLength) {
	}

	@Override
	public void onCurrentPositionChanged(boolean isBuffering, long position) {
	}

	@Override
	public void onBufferChanged(boolean isBuffering, long bufferedLength) {
	}

	@Override
	public void onDurationChanged(boolean isBuffering, long duration) {
	}

}
