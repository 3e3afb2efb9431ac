package cc.bridetec.kuqi.cjsge.media;

import android.os.Handler;
import android.text.TextUtils;
import cc.bridetec.kuqi.cjsge.model.LinkInfo;
import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.data.PlayRecordStore;
import cc.bridetec.kuqi.cjsge.network.AntiStealingLinkService;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.StringUtils;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class UrlFetchRunnable implements Runnable {
	final PlayController controller;
	/** The handler that play() made for this chapter; a later play() or a stop replaces it. */
	private final Handler job;

	UrlFetchRunnable(PlayController controller) {
		this.controller = controller;
		job = controller.handler;
	}

	@Override
	public void run() {
		try {
			Logger.info("PlayController", "PlayerController.AslRunnable");

			if (controller.fileLength != 0L && controller.downloadedBytes != 0L) {
				Logger.debug("PlayController", "发送下载长度消息 " + controller.downloadedBytes);

				// When the download has reached the file length, only the file length is reported
				// and no link is requested. 134217730 is the buffered-length message.
				if (controller.downloadedBytes >= controller.fileLength) {
					controller.handler.sendMessage(controller.handler.obtainMessage(
							134217730,
							(int) controller.fileLength, 0));
					return;
				}
				controller.handler.sendMessage(controller.handler.obtainMessage(
						134217730,
						(int) controller.downloadedBytes, 0));
			}

			if (controller.cacheBean != null) {
				int attempts = 0;
				LinkInfo linkInfo = null;

				// At most 3 attempts. An empty sig switches to lookup by bitrate and format, and
				// it resets downloadedBytes and sets sizeUnknown so later attempts use that lookup
				// too.
				do {
					int rid = controller.cacheBean.rid;
					if (controller.sizeUnknown) {
						Logger.info("PlayController", Constants.SUPPORT_BITRATE + " -- "
								+ Constants.SUPPORT_FORMAT);
						linkInfo = AntiStealingLinkService
								.getInstance()
								.getLinkByBitrate(rid, Constants.SUPPORT_BITRATE,
										Constants.SUPPORT_FORMAT);
					} else {
						String sig = controller.cacheBean.sig;
						if (StringUtils.isEmpty(sig)) {
							controller.downloadedBytes = 0;
							controller.sizeUnknown = true;
							linkInfo = AntiStealingLinkService
									.getInstance()
									.getLinkByBitrate(rid, Constants.SUPPORT_BITRATE,
											Constants.SUPPORT_FORMAT);
						} else
							linkInfo = AntiStealingLinkService.getInstance()
									.getLinkBySig(rid, sig);
					}

					Logger.info("PlayController", "重试防盗链 " + attempts + " 次");
					attempts++;
				} while (linkInfo == null && attempts < 3);

				// The reply is used under the lock that play() holds, and only while this worker's
				// chapter is still the controller's: after a later play() or a stop it is dropped.
				synchronized (controller) {
					if (controller.handler != job) {
						return;
					}
					// 请求防盗链失败
					boolean failed = false;
					if (linkInfo == null || TextUtils.isEmpty(linkInfo.url)) {
						failed = true;
					}

					// On failure the count is raised once more. Three failed attempts log 4, and success
					// on the first attempt logs 1. A link with an empty url after one attempt logs 2.
					if (failed) {
						attempts++;
					}

					AnalyticsLogger.logEventWithValue("AntiRetryCount", attempts + "");

					if (failed) {
						if (NetworkUtil.isNetworkAvailable()) {
							AnalyticsLogger.logEventWithValue("PlayFail", "AslFail");
						} else {
							AnalyticsLogger.logEventWithValue("PlayFail", "AslFailNoNet");
						}

						// 防盗链失败
						if (controller.chapter != null) {
							controller.handleError("防盗链错误 " + controller.chapter.name);
							Logger.info("test", "防盗链错误 " + controller.chapter.name);
						}

						// Without a network, playback restarts only if nothing has been buffered. With
						// a network, the rid is marked as failed and a timeout is reported.
						controller.notifyLoading(false);

						if (!NetworkUtil.isNetworkAvailable()) {

							if (controller.bufferedLength <= 0L) {
								ToastUtil.show(Constants.TIP_CHECK_NETWORK);
								Logger.e("PLAY_ERROR_TEST", "一点都没下载");
								controller.restartPlayback();
							}
						} else {

							PlaybackState.mErrorList.add(PlaybackState.mRid);
							controller.notifyError(controller.chapter.bookId, 1, 8);
							ToastUtil.show(Constants.TIP_TIMEOUT);
							Logger.info("PlayController", "获取防盗链失败");
							Logger.e("PLAY_ERROR_TEST", "获取防盗链失败");
						}
						return;

					} else { // 请求防盗链成功
						// bitrate is kept for PlayHandler, which uses it for its start threshold.
						// The sig is saved in both stores, and the cache path is built from the rid
						// and the sig.
						controller.sourceUrl = linkInfo.url;
						controller.bitrate = linkInfo.bitrate;
						Logger.e("hahah", "mBitrate" + controller.bitrate);
						controller.configureBuffers(linkInfo.bitrate, linkInfo.format);

						PlayRecordStore.getInstance().updateSig(controller.playRecord, controller.chapter.rid, linkInfo.sig);

						PlayDataStore.getInstance().save(controller.chapter.rid, linkInfo.sig);
						PlayDataStore.getInstance().setFormat(controller.chapter.rid, linkInfo.format);
						PlayDataStore.getInstance().setFileLength(controller.chapter.rid,
								linkInfo.fileLength);
						controller.localPath = ToastUtil.getCachePath(
								String.valueOf(controller.chapter.rid), linkInfo.format);

						Logger.info("PlayController", "path " + controller.localPath);
						controller.startDownloader();
					}
				}
			} else {
				Logger.e("PLAY_ERROR_TEST", "mLoadbean==null");
				controller.restartPlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
