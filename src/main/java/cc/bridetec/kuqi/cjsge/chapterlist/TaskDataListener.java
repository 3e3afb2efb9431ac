/*
 * Reloads the DownloadTaskAdapter album list whenever DownloadServiceManager reports that
 * downloading finished.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.download.FinishCallback;

class TaskDataListener implements FinishCallback {

    final DownloadTaskAdapter owner;

    TaskDataListener(DownloadTaskAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onFinished() {
        owner.refreshList();
    }
}
