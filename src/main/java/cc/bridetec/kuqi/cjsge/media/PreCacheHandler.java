/*
 * Applies progress and error messages from a pre-cache download to its PreCacheController. It
 * updates the controller's lengths, saves progress to PlayDataStore at most every ten seconds, and
 * either restarts or resets the controller on errors.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.os.Handler;
import android.os.Message;

import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.util.Logger;

/**
 * Created on the thread that called start(), so these updates run on that thread's Looper and not
 * on the download thread.
 */
class PreCacheHandler extends Handler {
    final PreCacheController controller;

    PreCacheHandler(PreCacheController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // 文件总长度
                case 134217729:
                    // arg1 carries the length as an int.
                    controller.fileLength = msg.arg1;
                    // Lengths are saved only for jobs backed by a PlayDataStore record.
                    if (controller.loadBean != null) {
                        PlayDataStore.getInstance().setFileLength(controller.mediaId, controller.fileLength);
                    }

                    Logger.info("PreCacheController", "fileLength " + controller.fileLength);
                    break;
                // 已缓冲长度, 至多每 10 秒保存一次
                case 134217730:
                    boolean saveToDb = false;

                    controller.cachedLength = msg.arg1;
                    long curTime = System.currentTimeMillis();
                    // Saves happen when at least 10000 ms have passed. For updates at 0 s, 4 s and
                    // 11 s after the first save, only the 0 s and 11 s updates are written.
                    if (curTime - controller.lastSaveTime >= 10 * 1000) {
                        controller.lastSaveTime = curTime;
                        if (controller.loadBean != null) {
                            PlayDataStore.getInstance().setReadyLength(controller.mediaId, controller.cachedLength);
                        }
                        saveToDb = true;
                    }

                    // When the download completes, the final length is saved if the throttle
                    // skipped it. cacheHandler is then cleared, which ends this job.
                    if (controller.cachedLength == controller.fileLength) {
                        if (controller.loadBean != null && !saveToDb) {
                            PlayDataStore.getInstance().setReadyLength(controller.mediaId, controller.cachedLength);
                        }
                        controller.cacheHandler = null;
                    }
                    break;
                // 下载出错
                case 134217731:
                    Logger.warn("PLAY_ERROR_TEST", "PreCacheController");
                    Logger.debug("PreCacheController", "预缓冲控制 收到错误" + msg.obj);
                    if (msg.obj.equals("cacheFileRemoved")) {
                        // A removed cache file restarts the whole pre-cache cycle on this
                        // handler's thread.
                        controller.start();
                    } else {
                        Logger.debug("PreCacheController", "播放控制 收到错误 其他错误");
                        // Any other obj is cast to Exception, logged with the chapter and url, and
                        // the job is reset.
                        controller.logError(" DownloadFail: media " + controller.chapter.name + "url = " + controller.url + " error msg: ", (Exception) msg.obj);
                        controller.reset();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
