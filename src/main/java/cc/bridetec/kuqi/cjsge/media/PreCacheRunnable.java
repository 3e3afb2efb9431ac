package cc.bridetec.kuqi.cjsge.media;

import android.os.Handler;
import android.text.TextUtils;

import cc.bridetec.kuqi.cjsge.network.AntiStealingLinkService;
import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.model.LinkInfo;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

/**
 * Runs on its own thread. It fetches a link for the next chapter and starts a downloader that
 * reports to cacheHandler, unless a later start() has begun another job meanwhile.
 */
class PreCacheRunnable implements Runnable {
    final PreCacheController controller;
    /** The handler that start() made for this job; a later start() replaces it. */
    private final Handler job;

    PreCacheRunnable(PreCacheController controller) {
        this.controller = controller;
        job = controller.cacheHandler;
    }

    @Override
    public void run() {
        try {
            Logger.info("PreCacheController", "PlayOrderDownload.AslRunnable");
            // Skips only when both lengths are non-zero and equal, that is, when the cache is
            // complete. For example, 0/0 or 5000/8000 downloads, but 8000/8000 does not.
            if ((controller.fileLength == 0 || controller.cachedLength == 0) || controller.cachedLength != controller.fileLength) {
                // loadBean is null when a finished download exists, so nothing is fetched.
                if (controller.loadBean != null) {
                    LinkInfo linkInfo;
                    int count = 0;
                    // Up to 3 attempts, stopping at the first non-null link.
                    do {
                        int rid = controller.loadBean.rid;
                        if (controller.useSupportBitrate) {
                            Logger.info("PreCacheController", Constants.SUPPORT_BITRATE + " -- " + Constants.SUPPORT_FORMAT);
                            linkInfo = AntiStealingLinkService.getInstance().getLinkByBitrate(rid, Constants.SUPPORT_BITRATE, Constants.SUPPORT_FORMAT);
                        } else {
                            String sig = controller.loadBean.sig;
                            if (sig == null || sig.equals("")) {
                                // With no sig, this falls back to the supported bitrate and starts
                                // over from byte 0.
                                synchronized (controller) {
                                    if (controller.cacheHandler != job) {
                                        return;
                                    }
                                    controller.cachedLength = 0;
                                    controller.useSupportBitrate = true;
                                }
                                linkInfo = AntiStealingLinkService.getInstance().getLinkByBitrate(rid, Constants.SUPPORT_BITRATE, Constants.SUPPORT_FORMAT);
                            } else {
                                linkInfo = AntiStealingLinkService.getInstance().getLinkBySig(controller.loadBean.rid, sig);
                            }
                        }

                        Logger.info("PreCacheController", "预缓冲 " + controller.loadBean.name + ", 重试防盗链 " + count + " 次");
                        count++;
                    } while (linkInfo == null && count < 3);

                    // An empty url counts as failure, with no further retry.
                    if (linkInfo == null || TextUtils.isEmpty(linkInfo.url)) {
                        Logger.info("PreCacheController", "获取防盗链失败");
                        return;
                    }

                    // Fields are written under the lock that start() holds, and only while this
                    // worker's job is still the controller's: after a later start() the link is dropped.
                    synchronized (controller) {
                        if (controller.cacheHandler != job) {
                            return;
                        }
                        controller.url = linkInfo.url;
                        PlayDataStore.getInstance().setFormat(controller.mediaId, linkInfo.format);
                        PlayDataStore.getInstance().setFileLength(controller.mediaId, linkInfo.fileLength);
                        // The path is rebuilt from the format the link returned.
                        controller.localPath = ToastUtil.getCachePath(controller.mediaId + "", linkInfo.format);
                        Logger.info("PreCacheController", "path " + controller.localPath);
                        // reset() or a completed cache clears cacheHandler, so the check above has
                        // already returned then, and no download starts.
                        if (controller.useSupportBitrate) {
                            controller.downloader = new PlayDownloader(controller.url, controller.localPath, 0L, 0L, controller.cacheHandler);
                        } else {
                            // Resumes at cachedLength. The bitrate branch above always starts at 0
                            // with length 0.
                            controller.downloader = new PlayDownloader(controller.url, controller.localPath, controller.cachedLength, (int) controller.fileLength, controller.cacheHandler);
                        }
                        if (controller.downloader != null) {
                            controller.downloader.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
