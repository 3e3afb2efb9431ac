/*
 * Lists one album's download tasks and keeps the list current while they run. The constructor sets
 * up the views and registers this presenter as the download service's task listener. Each listener
 * callback then reloads the album's tasks from Repository on the UI thread and redraws the list.
 * release must be called when the screen goes away so the service stops calling back.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.download.DownloadListener;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

import java.util.List;

/**
 * An album's download tasks with their state and progress, kept live while they download.
 */
public class SettingsPresenter extends BaseListFragment implements DownloadListener {
    private final BookModel album;
    private List tasks;

    public SettingsPresenter(View view, BookModel album, FragmentActivity activity) {
        this.album = album;
        init(view, activity);
        // Holds the service's listener slot until release clears it.
        DownloadServiceManager.getInstance(activity).setTaskListener(this);
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.album_title)).setText(album.name);
        rootView.findViewById(R.id.album_back).setOnClickListener(this);
        showEmptyHint(R.id.album_task_list);
    }

    @Override
    public void refreshList() {
        tasks = Repository.loadTasks(album.id);
        // count is set from the freshly loaded tasks before notifying, so the rows the list asks
        // getView for stay within tasks.
        count = tasks.size();
        adapter.notifyDataSetChanged();
    }

    public void release() {
        DownloadServiceManager.getInstance(activity).clearTaskListener();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row passed back by the list is reused as it is, so every field below is
            // set again on each call.
            view = inflater.inflate(R.layout.list_downloading_item, null);
        }
        DownloadTask task = (DownloadTask) tasks.get(position);
        ((TextView) view.findViewById(R.id.downloading_index)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.downloading_name)).setText(task.name);
        // Status 2 gets the finished label, 1 the downloading label with the percent (for example
        // 45 gives 45%), any negative value the failed label, and anything else, such as 0, the
        // waiting label.
        String state = task.status == 2 ? "已完成" : task.status == 1 ? "下载中 " + task.progress + "%"
                : task.status < 0 ? "下载失败" : "等待下载";
        ((TextView) view.findViewById(R.id.downloading_size)).setText(state);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view given this listener here, so any click closes the
        // screen.
        close();
    }

    private void update() {
        // Download callbacks may arrive on another thread, and the adapter must be changed on the
        // UI thread, so the reload is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        update();
    }

    @Override
    public void onStart(int tid, int rid) {
        update();
    }

    @Override
    public void onStop(int tid, int rid) {
        update();
    }

    @Override
    public void onFail(DownloadTask task) {
        update();
    }
}
