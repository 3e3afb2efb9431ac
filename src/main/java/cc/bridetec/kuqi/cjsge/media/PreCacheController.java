/*
 * Pre-buffers the chapter after the current one so it can play without waiting. start() clears the
 * previous job, then resolves the next chapter, then decides from the download record or the cache
 * record whether fetching is needed and from which offset. If so, it starts a PreCacheRunnable
 * thread. That thread and PreCacheHandler share this object's fields, and cacheHandler identifies
 * the current job so stale workers can drop their results.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.os.Handler;

import java.io.File;

import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

/**
 * 预缓冲
 */

public class PreCacheController {
    /**
     * True means fetch a fresh link at the supported bitrate and download from byte 0. False means
     * fileLength and cachedLength come from a record and the download resumes.
     */
    boolean useSupportBitrate;
    /**
     * Last time PreCacheHandler saved progress. It is zeroed by reset(), so the first progress
     * message of a job always saves.
     */
    long lastSaveTime;
    long fileLength;
    long cachedLength;
    private int nextIndex;
    int mediaId;
    String localPath;
    String url;
    Chapter chapter;
    DownloadTask loadBean;
    PlayDownloader downloader;
    /**
     * Created per job on the thread that calls start(). PreCacheRunnable compares its own copy
     * against this field, and reset() or a completed cache clears it.
     */
    Handler cacheHandler;

    public PreCacheController() {
        Logger.debug("PreCacheController", "PlayOrderDownload()");
    }

    final void logError(String message, Exception e) {
        AnalyticsLogger.logException("PreCacheController" + message, e);
    }

    /**
     * The order matters. loadChapter sets mediaId and chapter, which checkLocalFile and
     * loadFromBean both read.
     */
    private boolean prepareCache() {
        if (!loadChapter()) {
            return false;
        }

        if (!checkLocalFile()) {
            return false;
        }

        try {
            Logger.info("PreCacheController", "当前预缓冲: " + chapter.name);
            // new Handler() needs a Looper on the calling thread. If there is none, it throws, and
            // the exception is caught so false is returned.
            cacheHandler = new PreCacheHandler(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 检查本地下载记录, 没有完成的下载时改查缓存记录
     *
     * @return false: 出错或没有记录, 不进行预缓冲
     */
    private boolean checkLocalFile() {
        boolean result = true;

        try {
            DownloadStore downloadStore = DownloadStore.getInstance();
            DownloadTask task = downloadStore.getTask(mediaId);
            // A status-2 download task with a known length and saved bytes returns true without
            // reading the cache record. That leaves loadBean null, so the worker thread fetches
            // nothing.
            if (task != null && task.status == 2) {
                if (task.fileLength == 0) {
                    return result;
                }

                useSupportBitrate = false;
                fileLength = task.fileLength;
                Logger.debug("PreCacheController", "取得文件长度  " + fileLength);

                if (task.downloadedSize == 0) {
                    return result;
                } else {
                    String path = ToastUtil.getSavedPath(task);
                    File file = new File(path);
                    if (!file.exists()) {
                        // The download file is missing, so its record is cleared and the cache
                        // record decides instead.
                        downloadStore.setUrlInfo(mediaId, "", "");
                        downloadStore.setStatus(mediaId, 0);
                        useSupportBitrate = true;
                        fileLength = 0;
                        Logger.debug("PreCacheController", "本地下载文件不存在, 需要预缓冲");
                        return loadFromBean();
                    } else {
                        Logger.debug("PreCacheController", "本地下载完成的作品, 不需要预缓冲");
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return loadFromBean();
    }

    /**
     * Returns false only for a missing record or a NumberFormatException. An empty sig or zero
     * length returns true and keeps the fresh-download defaults.
     */
    private boolean loadFromBean() {
        try {
            PlayDataStore dataStore = PlayDataStore.getInstance();
            loadBean = dataStore.getTask(mediaId);
            Logger.debug("PreCacheController", "mLoadbean " + loadBean);
            if (loadBean == null) {
                return false;
            }
            if (loadBean.sig == null || loadBean.sig.equals("")) {
                return true;
            }
            if (loadBean.fileLength == 0) {
                return true;
            }

            useSupportBitrate = false;
            fileLength = loadBean.fileLength;
            Logger.debug("PreCacheController", "取得文件长度  " + fileLength);

            if (loadBean.downloadedSize == 0) {
                return true;
            } else {
                String path = ToastUtil.getCachePath(mediaId + "", loadBean.format);
                File file = new File(path);
                // The file length is forgotten but cachedLength stays 0. The worker fetches a link
                // by sig and downloads from the start.
                if (!file.exists()) {
                    fileLength = 0;
                    Logger.debug("PreCacheController", "缓存文件已删除, 重新预缓冲");
                    return true;
                } else {
                    Logger.debug("PreCacheController", "有缓存, 开始播放");
                    // Resumes from the recorded size. With fileLength 5000 and downloadedSize
                    // 5000, the worker finds nothing left to fetch. With 3000, it resumes at byte
                    // 3000.
                    cachedLength = loadBean.downloadedSize;
                    localPath = ToastUtil.getCachePath(chapter.rid + "", loadBean.format);
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Synchronized so that PreCacheRunnable's locked checks never see a half-reset job.
     */
    public final synchronized void start() {
        Logger.debug("PreCacheController", "start()");
        // 没有任何可播放的音频格式时不做预缓冲
        if (PrefUtil.getInt("sp_support_media_new", -1) == 134217732) {
            return;
        }
        // Stops the old downloader and clears cacheHandler before anything else, so any earlier
        // worker's job check fails.
        reset();
        if (prepareCache()) {
            new Thread(new PreCacheRunnable(this)).start();
        }
    }

    /**
     * Picks the chapter at PlaybackState.mIndex + 1. If the lookup throws, the exception is
     * caught, false is returned and chapter stays null.
     */
    public final boolean loadChapter() {
        try {
            chapter = null;
            if (PlaybackState.mChapterList == null || PlaybackState.mChapterList.size() == 0) {
                return false;
            }

            nextIndex = PlaybackState.mIndex + 1;
            chapter = (Chapter) PlaybackState.mChapterList.get(nextIndex);
            mediaId = chapter.rid;

            // Registers the chapter with PlayDataStore before the record lookups in checkLocalFile
            // and loadFromBean run.
            PlayDataStore.getInstance().addPlayItem(PlaybackState.buildPlayItem(chapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public final void reset() {
        try {
            if (downloader != null) {
                downloader.stop();
                downloader = null;
            }

            chapter = null;
            loadBean = null;
            mediaId = 0;
            localPath = "";
            url = "";
            fileLength = 0;
            cachedLength = 0;
            useSupportBitrate = true;
            cacheHandler = null;
            lastSaveTime = 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
