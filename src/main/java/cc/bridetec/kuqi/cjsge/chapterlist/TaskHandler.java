/*
 * Redraws DownloadTaskAdapter rows on message 0, which updateTaskState sends after a task's status
 * changes; other message codes are ignored.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {

    final DownloadTaskAdapter owner;

    TaskHandler(DownloadTaskAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.adapter.notifyDataSetChanged();
                break;
        }
    }
}
