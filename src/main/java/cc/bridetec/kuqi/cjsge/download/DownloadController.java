/*
 * Runs one download at a time. download2 resets all state, picks a task from DownloadStore, marks
 * it as fetching a link and starts a FetchRunnable thread. That thread obtains the link and gives
 * a Downloader the handler created here. The task, URL, mode and downloader sit in package fields
 * that FetchRunnable reads and writes directly. reset runs before every selection, so the previous
 * downloader is stopped before a new one can exist.
 */
package cc.bridetec.kuqi.cjsge.download;

import android.content.Context;
import android.os.Handler;

import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NotificationHelper;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.StringUtils;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.io.File;
import java.util.List;

public class DownloadController {

	final static private boolean BITRATE = true;

	/**
	 * When true, a fresh link is fetched by bitrate and the file is written from byte 0. When
	 * false, the task's stored sig is reused to resume.
	 */
	boolean fetchByBitrate = BITRATE;

	/**
	 * Set true as soon as a download is requested, and cleared by reset or when no task is found.
	 * ControlReceiver uses it to ignore start requests while busy.
	 */
	private boolean running = false;

	Context context;
	private DownloadListener listener = null;
	private FinishCallback callback = null;
	Downloader downloader;

	String playUrl;
	DownloadTask task;

	private int currentRid;

	int currentTid;

	long timestamp;

	Handler handler;

	public DownloadController(Context context) {
		this.context = context;
	}

	void logInfo(String info) {
		AnalyticsLogger.reportBug("DownloaderController" + info);
	}

	@SuppressWarnings("unused")
	private void logError(String errorLog, Exception exception) {
		AnalyticsLogger.logException("DownloaderController" + errorLog,
				exception);
	}

	/**
	 * Returns false when no task could be chosen. Otherwise it stores status 1, publishes the rid
	 * in Constants.RID, notifies onStart and creates the handler that the Downloader posts to.
	 */
	private boolean initDownload(int rid, int tid) {
		Logger.debug("DownloaderController", "进入 DownloadController.init()");
		boolean init = false;
		running = true;
		if ( !selectTask(rid, tid) || null == task) {
			return false;
		}
		try {

			// 状态 1：正在获取下载地址
			DownloadStore.getInstance().setStatus(task.rid, 1);
			Constants.RID = task.rid;
			notifyStart(task.tid, task.rid);
			handler = new ControllerHandler(this);

			NotificationHelper.updateNotification(context, task.name
					+ Constants.TIP_START_DOWNLOAD, true);
			init = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return init;
	}

	/**
	 * Stopping the downloader first clears its handler, so messages its thread still sends are
	 * dropped instead of touching the next download. fetchByBitrate goes back to its default, so
	 * each selection starts in bitrate mode.
	 */
	final void reset() {
		try {
			if (null != downloader) {
				downloader.stop();
				downloader = null;
			}
			playUrl = null;
			task = null;
			fetchByBitrate = BITRATE;
			currentRid = 0;
			currentTid = 0;
			running = false;
			Constants.RID = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With rid 0, takes the first status-0 task of tid, falling back to all tasks when tid has
	 * none. With a non-zero rid, takes that task whatever its status. Returns true once a task is
	 * set.
	 */
	private boolean selectTask(int rid, int tid) {
		boolean select = false;
		try {
			DownloadTask task2 = null;
			boolean find = false;
			this.task = null;

			// rid 为 0 时取该 tid（或全部任务）中第一个状态为 0 的任务
			if (rid == 0) {
				List<DownloadTask> taskList = DownloadStore.getInstance()
						.getTasksByTid(tid);
				if (taskList == null || taskList.size() == 0) {
					taskList = DownloadStore.getInstance().getAllTasks();
					if (taskList != null && taskList.size() != 0) {
						for (DownloadTask task3 : taskList) {
							if (task3.status == 0) {
								task2 = task3;
								find = true;
								break;
							}
						}
					}
				} else {
					for (DownloadTask task3 : taskList) {
						if (task3.status == 0) {
							task2 = task3;
							find = true;
							break;
						}
					}
				}
			} else {
				task2 = DownloadStore.getInstance().getTask(rid);
				find = true;
			}

			if (find && task2 != null) {
				task = task2;
				currentRid = task.rid;
				currentTid = task.tid;

				// A stored sig switches to resume mode. Example: with fileLength 5000000 and
				// downloadedSize 1200000, and neither the saved file nor its .ktmp copy present,
				// downloadedSize becomes 0 and the whole file is fetched again.
				if (!StringUtils.isEmpty(task.sig)) {
					fetchByBitrate = false;
					if (task.fileLength != 0 && task.downloadedSize != 0) {

						if (!(new File(ToastUtil
								.getSavedPath(task))
								.exists())
								&& !(new File(ToastUtil
										.getSavedPath(task) + ".ktmp")
										.exists())) {
							ToastUtil
									.show(Constants.TIP_NO_LOAD_FILE);
							Logger.debug("DownloaderController",
									"下载文件不存在");
							task.downloadedSize = 0L;
							// Leaves task.path unchanged here, and FetchRunnable sets it from the
							// saved path.
							return true;
						}

						task.path = ToastUtil.getSavedPath(task);

						DownloadStore.getInstance().setPath(task.rid, task.path);

					}
				}

				select = true;
			} else {
				running = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return select;
	}

	/**
	 * Synchronized so two callers cannot interleave reset and selection. When the preference holds
	 * the value checked below, only a toast appears and any current download keeps running.
	 */
	public final synchronized void download2(int rid, int tid) {
		Logger.debug("DownloaderController", "download()");
		
		if (PrefUtil.getInt("sp_support_media_new",
				-1) == 134217732) {
			ToastUtil.show(Constants.TIP_NOT_SUPPORT);
		} else {
			reset();
	
			if (!initDownload(rid, tid)) {
				return;
			} else {
				// The link fetch does network work, so it runs on its own thread and download2
				// returns at once.
				Thread th = new Thread(new FetchRunnable(this));
				th.setName("AslRunnable");
				th.start();
			}
		}

	}

	public final void setListener(DownloadListener callback) {
		this.listener = callback;
	}

	final void notifyFail(DownloadTask task) {
		if (listener != null) {
			listener.onFail(task);
		}
	}

	final void notifyProgress(DownloadTask task,
			int completeRatio) {
		if (this.listener != null) {
			listener.onProgress(task, completeRatio);
		}
	}

	public final boolean isRunning() {
		return running;
	}

	public final int getCurrentRid() {
		return currentRid;
	}

	final void notifyStart(int tid, int rid) {
		if (this.listener != null)
			listener.onStart(tid, rid);

	}

	final void notifyStop(int tid, int rid) {
		if (this.listener != null) {
			listener.onStop(tid, rid);
		}
	}

	public final int getCurrentTid() {
		return currentTid;
	}

	public final void release() {
		reset();
	}
}
