/*
 * Runs on the controller's fetch thread. It gets a download link for the selected task, retrying
 * up to three times. It then records the link's sig, URL info and save path in the task and
 * DownloadStore, and starts a Downloader on the controller's handler. Without a link it marks the
 * task failed, notifies the listener and resets the controller.
 */
package cc.bridetec.kuqi.cjsge.download;

import android.text.TextUtils;

import cc.bridetec.kuqi.cjsge.model.AlbumInfo;
import cc.bridetec.kuqi.cjsge.model.LinkInfo;
import cc.bridetec.kuqi.cjsge.network.AntiStealingLinkService;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.StringUtils;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class FetchRunnable implements Runnable {
	final DownloadController controller;

	FetchRunnable(DownloadController controller) {
		this.controller = controller;
	}

	public void run() {
		Logger.debug("DownloaderController", "DownloadController.AslRunnable");
		try {
			// A reset before this thread runs leaves task null, and nothing happens.
			if (controller.task == null)
				return;
			LinkInfo info = null;
			int retry = 0;
			// 获取防盗链，最多重试 3 次
			do {
				int rid = controller.task.rid;
				if (rid != 0) {
					// Bitrate mode asks for a fresh link, and sig mode reuses the stored sig. An
					// empty sig falls back to bitrate mode, with downloadedSize cleared so the
					// file starts over.
					if (controller.fetchByBitrate && rid != 0) {
						info = AntiStealingLinkService.getInstance()
								.getLinkByBitrate(rid, Constants.SUPPORT_BITRATE, Constants.SUPPORT_FORMAT);
					} else if (!controller.fetchByBitrate) {
						String sig = controller.task.sig;
						if (sig == null || sig.equals("")) {
							controller.task.downloadedSize = 0;
							controller.fetchByBitrate = true;
							info = AntiStealingLinkService.getInstance()
									.getLinkByBitrate(rid, Constants.SUPPORT_BITRATE, Constants.SUPPORT_FORMAT);
						} else {
							info = AntiStealingLinkService.getInstance()
									.getLinkBySig(rid, sig);
						}
					}
					Logger.debug("DownloaderController", "重试防盗链 " + retry + " 次");
				}
				// Counted for a task without a resource id too, which gets no link.
				retry++;
			} while (info == null && retry < 3);

			if (info != null && !TextUtils.isEmpty(info.url)) {

				controller.playUrl = info.url;
				Logger.debug("url", controller.playUrl);
				controller.task.sig = info.sig;
				controller.task.urlInfo = info.urlInfo;
				
				// Bitrate mode creates a new save path, first filling albumName from the album
				// record when it is empty. Sig mode reuses the path already saved for the task.
				if (controller.fetchByBitrate) {

					if (StringUtils.isEmpty(controller.task.albumName)) {
						AlbumInfo album = DownloadStore.getInstance().getAlbum(
								controller.task.tid);
						if (album != null) {
							controller.task.albumName = album.name;
						}
					}
					controller.task.path = ToastUtil.createSavePath(controller.task);
				} else {
					controller.task.path = ToastUtil.getSavedPath(controller.task);
				}
				DownloadStore.getInstance().setUrlInfo(controller.task.rid,
						controller.task.sig, controller.task.urlInfo);
				DownloadStore.getInstance().setPath(controller.task.rid,
						controller.task.path);
				Logger.debug("DownloaderController", "path "
						+ controller.task.path);

				if (controller.handler != null) {
					if (ToastUtil.hasSdCard()
							&& ToastUtil.getAvailableSpace() <= 10) {
						ToastUtil.show(Constants.TIP_NO_SPACE);
					} else {
						if (controller.fetchByBitrate) {
							controller.downloader = new Downloader(
									controller.playUrl, controller.task.path, 0, 0, controller.handler);
						} else {
							// Example: downloadedSize 1200000 and fileLength 5000000 give a range
							// from byte 1200000. A downloadedSize of 0 gives offset 0, where
							// DownloadThread ignores the end and fetches the whole file.
							long startOffset = 0;
							if (0 != controller.task.downloadedSize)
								startOffset = controller.task.downloadedSize;

							controller.downloader = new Downloader(
									controller.playUrl, controller.task.path, startOffset, controller.task.fileLength, controller.handler);
						}
						
						if (controller.downloader != null) {
							controller.downloader.start2();
						}
					}
				}
			} else {
				if (!NetworkUtil.isNetworkAvailable()) {
					controller.logInfo(" AslFail: noNetwork");
				}
				// 状态 -2：获取下载地址失败
				DownloadStore.getInstance().setStatus(controller.task.rid,
						-2);
				controller.notifyFail(controller.task);
				Logger.debug("DownloaderController", "获取防盗链失败");
				controller.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The task fails as one without a link does, so the controller takes the next.
			controller.notifyFail(controller.task);
			controller.reset();
		}
	}
}
