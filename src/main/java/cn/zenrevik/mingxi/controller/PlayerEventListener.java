/*
 * Relays player events to a PlayerPanel. Chapter changes and chapter progress for the panel's own
 * book trigger refreshChapterList, so the chapter labels and download button follow playback.
 * Events for other book ids, or when the panel has no book, do nothing, and all other events are
 * ignored.
 */
package cn.zenrevik.mingxi.controller;

import cc.bridetec.kuqi.cjsge.media.DownloadListener;

class PlayerEventListener implements DownloadListener {

	final PlayerPanel panel;

	PlayerEventListener(PlayerPanel playerPanel) {
		super();
		panel = playerPanel;
	}

	@Override
	public void onDownloadState(boolean isPlay) {
	}

	@Override
	public void onDownloadCount(boolean isBuffering, int bookId) {
		if (panel.book != null && panel.book.id == bookId) {
			panel.refreshChapterList();
		}
	}

	@Override
	public void onDownloadRange(boolean isPlaying, int bookId, int chapterId, int progress) {
		if (panel.book != null && panel.book.id == bookId) {
			panel.refreshChapterList();
		}
	}

	@Override
	public void onDownloadOffset(boolean isSeeking, long position) {
	}

	@Override
	public void onDownloadDone(boolean isBuffering, long position) {
	}

	@Override
	public void onDownloadSize(boolean isBuffering, long percent) {
	}

	@Override
	public void onDownloadProgress(boolean isBuffering, long duration) {
	}

}
