/*
 * Handles messages sent to PlayController's handler and keeps the controller's byte counts in
 * step. One message sets the file length and stores it for the cached chapter. Another reports
 * bytes buffered: it starts PlayRunnable once enough is buffered, saves the ready length at most
 * every 10 seconds, and asks mainHandler to reload near the end of the buffer. A third handles
 * download errors by replaying or giving up on the chapter. Any exception is printed and dropped.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.os.Handler;
import android.os.Message;
import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class PlayHandler extends Handler {
	final PlayController controller;

	PlayHandler(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 134217729:
				controller.fileLength = msg.arg1;
				controller.notifyFileLength(controller.fileLength);
				if (controller.cacheBean != null) {
					PlayDataStore.getInstance().setFileLength(controller.cacheBean.rid,
							controller.fileLength);
				}
				Logger.info("PlayController", "fileLength " + controller.fileLength);
				break;
			case 134217730:
				int currentPos = msg.arg1;
				controller.bufferedLength = currentPos;
				controller.notifyBufferedLength(controller.bufferedLength);

				// Play starts once the buffer passes BUFFER_START_LEN plus skipHeadMs * 128 *
				// bitrate / 1000 bytes. For example, 60000 and 128 add 983,040.
				boolean doSave = false;
				// 缓冲到足够长度后启动播放
				if (!controller.localPlayStarted && controller.pendingStart
						&& currentPos >= Constants.BUFFER_START_LEN + controller.skipHeadMs * 128L
								* controller.bitrate / 1000L) {

					// localPlayStarted and pendingStart flip together, so PlayRunnable starts only
					// once. ReloadHandler uses the same pair when the file is fully buffered.
					controller.bufferMark = currentPos;
					controller.localPlayStarted = true;
					controller.pendingStart = false;

					Logger.info("PlayController", "启动播放线程");
					Thread thread = new Thread(new PlayRunnable(controller));
					thread.setName("PlayNetRunnable");
					thread.start();
				}

				long now = System.currentTimeMillis();
				// lastBufferSaveTime limits setReadyLength to once per 10000 ms. doSave records
				// that this message already saved, so the full-buffer branch does not write the
				// same value twice.
				if (now - controller.lastBufferSaveTime >= 10000L) {
					controller.lastBufferSaveTime = now;
					doSave = true;
					if (controller.cacheBean != null) {
						PlayDataStore.getInstance().setReadyLength(controller.cacheBean.rid,
								currentPos);
					}
				}

				if (currentPos == controller.fileLength) {
					controller.bufferMark = currentPos;
					controller.mainHandler.sendEmptyMessage(PlayController.reloadMessage);
					if (controller.cacheBean != null && !doSave) {
						PlayDataStore.getInstance().setReadyLength(controller.cacheBean.rid,
								currentPos);
					}
					// Setting handler to null also makes a running UrlFetchRunnable drop its
					// reply, since it compares handler with the one it started with.
					controller.handler = null;

					controller.resumeIfPaused();
					controller.notifyBufferStart();
				} else if (controller.bufferMark > Constants.BUFFER_START_LEN
						&& controller.bufferMark - controller.playByteOffset <= 262144L) {
					// The player reloads when the buffer mark is past the start length and within
					// 262144 bytes of playByteOffset, the byte offset of the play position.
					controller.bufferMark = currentPos;
					controller.mainHandler.sendEmptyMessage(PlayController.reloadMessage);
				}
				break;
			case 134217731:
				Logger.e("PLAY_ERROR_TEST", "PlayController");
				Logger.debug("PlayController", "播放控制 收到错误" + msg.obj);
				// Every download error adds the current rid to mErrorList first, including
				// cacheFileRemoved, which is then replayed.
				PlaybackState.mErrorList.add(PlaybackState.mRid);
				if (PlayController.player != null && !PlayController.player.isStopped()) {

					// While the player is running, only cacheFileRemoved acts. Other download
					// errors are only logged.
					if (msg.obj.equals("cacheFileRemoved")) {
						Logger.debug("PlayController", "收到错误 (msg.obj).equals(cacheFileRemoved)");
						controller.stopPlayback();

						ToastUtil.show("缓存文件被删除,重新为您播放");
						controller.replay();
					} else {
						Logger.debug("PlayController", "收到错误 其他");
					}
				} else {
					if (msg.obj.equals("cacheFileRemoved")) {
						controller.stopPlayback();

						ToastUtil.show("缓存文件被删除,重新为您播放");
						controller.replay();
					} else {
						Logger.debug("PlayController", "播放控制 收到错误 其他错误");

						// errorCount allows two replays: at 0 and 1 it replays and counts up. On
						// the third error the chapter is reported with codes 1 and 9 and playback
						// moves on. PlayCompletionListener resets errorCount on a real finish.
						if (controller.errorCount < 2) {
							controller.replay();
							controller.errorCount++;
						} else {
							controller.handleError(" DownloadFail: media "
									+ (controller.chapter == null ? null : controller.chapter.name) + "url = "
									+ controller.sourceUrl + " error msg: ",
									(Exception) msg.obj);

							AnalyticsLogger.logEventWithValue("PlayFail", "DownloadFail");
							if (controller.chapter != null) {
								controller.handleError("下载中错误 "
										+ controller.chapter.name);
							}

							controller.notifyLoading(false);
							controller.notifyError(PlaybackState.mBookId, 1, 9);
							controller.stopPlayback();
							controller.sendNextBroadcast();
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
