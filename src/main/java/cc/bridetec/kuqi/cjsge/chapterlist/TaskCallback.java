/*
 * Relays Repository.deleteTasks results to a DownloadTaskAdapter. Each reported task updates that
 * task's status, and a successful finish refreshes download progress and reloads the album list; a
 * failed finish changes nothing.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.network.DataCallback;

class TaskCallback implements DataCallback {

    final DownloadTaskAdapter owner;

    TaskCallback(DownloadTaskAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onItem(DownloadTask item) {
        owner.updateTaskState(item.tid, item.rid, item.status);
    }

    @Override
    public void onDone(boolean okay) {
        if (okay) {
            DownloadServiceManager.updateProgress();
            owner.refreshList();
        }
    }
}
