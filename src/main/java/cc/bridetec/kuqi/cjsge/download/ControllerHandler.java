/*
 * Runs on the handler's thread and applies each message to the controller's current task. Sizes
 * and status are written through DownloadStore, and listeners are told through the controller.
 */
package cc.bridetec.kuqi.cjsge.download;

import android.os.Handler;
import android.os.Message;

import cc.bridetec.kuqi.cjsge.model.DownloadTask;

import cc.bridetec.kuqi.cjsge.util.Logger;

import java.io.File;

/**
 * Turns the download thread's messages into the task's stored size, progress and status: 134217732
 * the total size, 134217733 the bytes done (the whole file completes the task and starts the next
 * waiting one of the album), 134217734 a failure, 134217735 a pause.
 */
class ControllerHandler extends Handler {
    final DownloadController controller;

    ControllerHandler(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadTask task = controller.task;
        // Messages are dropped when no task is active or the controller has moved to another
        // handler, so late messages from a replaced download change nothing.
        if (task == null || controller.handler != this) {
            return;
        }
        switch (msg.what) {
        case 134217732:
            task.fileLength = msg.arg1;
            DownloadStore.getInstance().setFileSize(task.rid, task.fileLength);
            break;
        case 134217733:
            task.downloadedSize = msg.arg1;
            DownloadStore.getInstance().setProgress(task.rid, task.downloadedSize);
            // For example, 300 of 1200 bytes gives 25, and a length of 0 gives 0.
            int percent = task.fileLength > 0 ? (int) (100 * task.downloadedSize / task.fileLength) : 0;
            controller.notifyProgress(task, percent);
            if (task.fileLength > 0 && task.downloadedSize >= task.fileLength) {
                // A finished download that still has the .ktmp name is renamed to its final path
                // before the task is marked done.
                File temp = new File(task.path + ".ktmp");
                if (temp.exists()) {
                    temp.renameTo(new File(task.path));
                }
                DownloadStore.getInstance().setStatus(task.rid, 2);
                Logger.debug("DownloaderController", "下载完成 " + task.path);
                controller.notifyStop(task.tid, task.rid);
                controller.download2(0, task.tid);
            }
            break;
        case 134217734:
            // Status -1 is the value the task list shows as failed.
            DownloadStore.getInstance().setStatus(task.rid, -1);
            controller.notifyFail(task);
            controller.reset();
            break;
        case 134217735:
            // A pause stores the bytes done from arg1 but leaves the status unchanged and tells no
            // listener.
            DownloadStore.getInstance().setProgress(task.rid, msg.arg1);
            break;
        default:
            break;
        }
    }
}
