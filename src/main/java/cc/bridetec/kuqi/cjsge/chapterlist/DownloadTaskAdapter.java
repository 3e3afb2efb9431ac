/*
 * Lists albums that have download tasks and lets the user open or delete one. refreshList reloads
 * albums from Repository and switches between the empty and content views; a TaskDataListener
 * registered with DownloadServiceManager calls it when downloads finish. A long press stores
 * selectedIndex and shows a confirm bar. Confirming broadcasts a stop-all for that album, then
 * deletes its tasks through Repository with a TaskCallback, whose per-task reports go to
 * updateTaskState and whose success reloads the list. Status changes reach the rows through
 * TaskHandler, and a row tap opens a ChannelFragment for the album.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.model.AlbumInfo;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.fragment.BaseFragment;
import cc.bridetec.kuqi.cjsge.fragment.ChannelFragment;

public class DownloadTaskAdapter extends BaseListFragment implements
        AdapterView.OnItemLongClickListener {

    /**
     * Albums from Repository.loadAlbums; its positions are the list rows and the index kept in
     * selectedIndex.
     */
    private List tasks;

    /**
     * Tasks of the album being deleted, loaded on confirm so updateTaskState can mark them as
     * reports arrive; null until the first confirm.
     */
    private List currentTasks;
    private long lastClickTime = 0L;
    private Handler handler = new TaskHandler(this);
    /**
     * Row of the last long press, -1 until then; ok_del, updateTaskState and sendTaskBroadcast all
     * index tasks with it, so each needs a long press first.
     */
    private int selectedIndex = -1;
    private TextView deleteHint;

    public DownloadTaskAdapter(View view, FragmentActivity activity,
                               BaseFragment fragment) {
        // fragment and setup come first because refreshList below uses rootView and adapter.
        this.fragment = fragment;
        this.setup(view, activity);
        DownloadServiceManager.getInstance(this.activity).setStateListener(
                new TaskDataListener(this));
        // 填充列表
        refreshList();

        initViews();
    }

    @Override
    public final void initViews() {
        this.showEmptyHint(2131230838);
        rootView.findViewById(R.id.downloading_close).setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
        activity.findViewById(R.id.cancel_del).setOnClickListener(this);
        activity.findViewById(R.id.ok_del).setOnClickListener(this);
    }

    public final AlbumInfo getTask(int index) {
        return (AlbumInfo) tasks.get(index);
    }

    @Override
    public final void refreshList() {
        tasks = Repository.loadAlbums();
        if (tasks != null && tasks.size() != 0) {
            // count mirrors the number of albums; a null or empty result sets it to 0 and shows
            // the empty view without notifying the adapter.
            count = tasks.size();
            rootView.findViewById(R.id.downloading_empty_view).setVisibility(
                    View.GONE);
            rootView.findViewById(R.id.downloading_content_view).setVisibility(
                    View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            count = 0;
            rootView.findViewById(R.id.downloading_empty_view).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(R.id.downloading_content_view).setVisibility(
                    View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_del:
                activity.findViewById(R.id.edit_view_container).setVisibility(
                        View.GONE);
                break;
            case R.id.ok_del:
                activity.findViewById(R.id.edit_view_container).setVisibility(
                        View.GONE);
                // Tasks are read before deletion so that per-task reports from deleteTasks find
                // entries to update.
                currentTasks = Repository.loadTasks(((AlbumInfo) tasks
                        .get(selectedIndex)).id);
                // 删除前广播停止全部下载
                sendTaskBroadcast("kw.mingxi.download.stop.all", 0);
                Repository.deleteTasks(((AlbumInfo) tasks.get(selectedIndex)).id,
                        new TaskCallback(this));
                break;
            case R.id.downloading_close:
                this.close();
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        // 防止快速点击
        long nowTime = System.currentTimeMillis();
        // Same 2000 ms guard as the chapter list: a rejected tap leaves lastClickTime unchanged.
        if ((nowTime - lastClickTime) > 2000L) {
            lastClickTime = nowTime;
        } else {
            return;
        }
        AlbumInfo task = (AlbumInfo) tasks.get(index);
        // Opening the first row also hides the two new-content markers.
        if (index == 0) {
            activity.findViewById(R.id.icon_channel_new).setVisibility(View.GONE);
            activity.findViewById(R.id.ic_new).setVisibility(View.GONE);
        }

        ChannelFragment fragment = new ChannelFragment(task);
        this.replaceFragment(R.id.main_view, fragment);
    }

    final void updateTaskState(int tid, int rid, int what) {
        AlbumInfo task = (AlbumInfo) tasks.get(selectedIndex);
        // Reports for any album other than the selected one, or arriving before currentTasks is
        // loaded, are dropped.
        if (task.id != tid || currentTasks == null) return;
        boolean hit = false;
        Iterator iterator = currentTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask tk = (DownloadTask) iterator.next();
            // Only the first task with this rid is updated, and a message goes out only on a
            // match, so an unknown rid causes no redraw.
            if (tk.rid == rid) {
                tk.status = what;
                // 一旦某个资源升入完成，则进度等同于100
                if (what == 2) {
                    tk.progress = 100;
                }
                hit = true;
                break;
            }
        }
        if (hit) {
            // The redraw goes through the handler instead of notifying the adapter here, so it
            // runs on the thread whose looper the handler was created on.
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int index,
                                   long id) {
        selectedIndex = index;
        activity.findViewById(R.id.edit_view_container).setVisibility(
                View.VISIBLE);
        deleteHint = (TextView) activity
                .findViewById(R.id.downloading_delete_hint);
        deleteHint.setText("真的要删除" + "'" + ((AlbumInfo) tasks.get(index)).name
                + "'" + "的全部下载任务吗？");
        // Returning true consumes the long press, so onItemClick does not also open the album.
        return true;
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    @Override
    public final View getView(final int index, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.list_downloading_item, null);
            TaskViewHolder viewHolder = new TaskViewHolder();
            viewHolder.indexText = (TextView) view
                    .findViewById(R.id.downloading_index);
            viewHolder.nameText = (TextView) view
                    .findViewById(R.id.downloading_name);
            viewHolder.sizeText = (TextView) view
                    .findViewById(R.id.downloading_size);
            view.setTag(viewHolder);
        }

        TaskViewHolder viewHolder = (TaskViewHolder) view.getTag();

        if (tasks == null || tasks.size() == 0) {
            return view;
        }
        AlbumInfo task = getTask(index);

        // Numbering is 1-based: row 0 shows "1".
        viewHolder.indexText.setText(index + 1 + "");
        viewHolder.nameText.setText(task.name);

        // The task count is queried from Repository on every bind, not cached.
        viewHolder.sizeText
                .setText("共" + Repository.countTasks(task.id) + "个下载");

        return view;
    }

    private void sendTaskBroadcast(String action, int who) {
        Intent intent = new Intent(action);
        // tid is the selected album's id; rid is the value the caller passes, 0 for the stop-all
        // sent from onClick.
        intent.putExtra("tid", ((AlbumInfo) tasks.get(selectedIndex)).id);
        intent.putExtra("rid", who);
        activity.sendBroadcast(intent);
    }

}
