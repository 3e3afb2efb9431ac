/*
 * Browses the subfolders of a starting directory, lets the user tick them, and hands the list to
 * CacheManager for a scan. loadData fills folders from currentDir, and getView, the row check
 * boxes, the select-all box and onItemClick all read and change that same list. selectedCount is
 * recounted after each change and decides whether the scan button does anything. A scan result
 * reaches ScanCallback, which turns it into a message for handler, and the view changes happen in
 * ScanHandler. The static scanning flag is shared by every instance and by stopScan, so a cancel
 * from anywhere marks the running scan as stopped.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.chapterlist.BaseListFragment;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.model.FileItem;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class FolderScanController extends BaseListFragment {
    /**
     * Static and shared: it is set true when a scan starts and false by stopScan, and ScanCallback
     * reads it to tell a cancelled scan from a finished one.
     */
    static boolean scanning = true;
    /**
     * It is created in the constructor, so its messages are handled on the thread that built this
     * controller.
     */
    Handler handler;
    private List<FileItem> folders;
    /**
     * Number of ticked folders; the scan button refuses to start while it is zero.
     */
    private int selectedCount;
    private File currentDir;
    private CheckBox checkAll;
    private long lastClickTime;

    public FolderScanController(View view, FragmentActivity activity, File root, boolean sub) {
        this.folders = new ArrayList<FileItem>();
        this.selectedCount = 0;
        this.lastClickTime = 0;
        this.handler = new ScanHandler(this);
        // Only an instance built with sub false increments AppSettings.SUB_FILE_COUNT. ScanHandler
        // and MainNavController.handleBack read this counter when working on the back stack.
        if (!sub) {
            AppSettings.SUB_FILE_COUNT++;
        }
        this.currentDir = root;
        init(view, activity);
    }

    /**
     * The shared flag is cleared before the cache scan is cancelled, so a result reported during
     * cancellation is treated as stopped.
     */
    public static void stopScan() {
        scanning = false;
        ChapterStore.getInstance().stopScan();
    }

    @Override
    public final void initViews() {
        // The up button is shown and wired only when currentDir has a parent; at the file system
        // root it is hidden and gets no listener.
        if (this.currentDir.getParentFile() != null) {
            this.rootView.findViewById(R.id.btn_folder_root).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.btn_folder_root).setOnClickListener(this);
        } else {
            this.rootView.findViewById(R.id.btn_folder_root).setVisibility(View.GONE);
        }

        this.rootView.findViewById(R.id.btn_folder_scan).setOnClickListener(this);
        this.checkAll = (CheckBox) this.rootView.findViewById(R.id.check_folder);
        this.checkAll.setOnClickListener(this);
        // The cancel button on the activity's loading overlay stops the scan.
        this.activity.findViewById(R.id.btn_tip_cancel).setOnClickListener(this);
        showEmptyHint(R.id.folder_list_view);
    }

    public final FileItem getFolder(int i) {
        // Throws for an index outside the current folders list.
        return (FileItem) this.folders.get(i);
    }

    @Override
    public final void refreshList() {
        // The old list is cleared, then replaced as a whole by the listing of currentDir below.
        this.folders.clear();
        if (this.currentDir.getParentFile() == null) {
            this.rootView.findViewById(R.id.btn_folder_root).setVisibility(View.GONE);
        } else {
            this.rootView.findViewById(R.id.btn_folder_root).setVisibility(View.VISIBLE);
        }
        this.checkAll.setChecked(false);
        // Nothing in the new listing is ticked yet.
        this.selectedCount = 0;
        this.folders = ChapterStore.getInstance().listFiles(this.currentDir);
        // With no folders, itemCount becomes zero and the empty-state layout replaces the title;
        // the adapter is not notified on this path.
        if (this.folders == null || this.folders.size() == 0) {
            this.count = 0;
            this.rootView.findViewById(R.id.layout_folder_none).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.layout_folder_title).setVisibility(View.GONE);
            return;
        }
        this.count = this.folders.size();
        this.rootView.findViewById(R.id.layout_folder_none).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.layout_folder_title).setVisibility(View.VISIBLE);
        this.adapter.notifyDataSetChanged();
        // Scrolls back to the first row, so entering a folder does not keep the previous scroll
        // offset.
        this.listView.setSelection(0);
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View inflate;
        FolderViewHolder folderViewHolder;
        if (convertView == null) {
            inflate = this.inflater.inflate(R.layout.item_scan_list, null);
            folderViewHolder = new FolderViewHolder();
            folderViewHolder.name = (TextView) inflate.findViewById(R.id.text_folder_name);
            folderViewHolder.check = (CheckBox) inflate.findViewById(R.id.check_scan);
            inflate.setTag(folderViewHolder);
        } else {
            inflate = convertView;
            folderViewHolder = (FolderViewHolder) convertView.getTag();
        }
        FileItem folder = getFolder(position);
        folderViewHolder.name.setText(folder.name);
        folderViewHolder.check.setChecked(folder.selected);
        // The row position is stored in the check box's tag so that onClick can find its
        // FolderItem. It is rewritten on every bind because a recycled row moves to a new
        // position.
        folderViewHolder.check.setTag(Integer.valueOf(position));
        // Box taps are handled by this controller under the check_scan case.
        folderViewHolder.check.setOnClickListener(this);
        return inflate;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_folder_scan:
                // Example: with no folder ticked, a tip is shown and nothing starts. With two
                // ticked, the whole folders list, ticked and unticked, is passed to scanFolders.
                if (this.selectedCount == 0) {
                    ToastUtil.show("请先选择您要扫描的文件夹");
                    return;
                }
                // scanning is set true before the loading overlay appears, so an earlier stopScan
                // does not mark this new scan as cancelled.
                scanning = true;
                this.activity.findViewById(R.id.idio_loading).setVisibility(0);
                ChapterStore.getInstance().scanFolders(this.folders, new ScanCallback(this));
                return;
            case R.id.btn_folder_root:
                // Moves up one level; the button is only shown when currentDir has a parent.
                this.currentDir = this.currentDir.getParentFile();
                refreshList();
                break;
            case R.id.check_scan:
                // The tag set in getView gives the row index of the tapped box.
                int position = (Integer) view.getTag();
                // The net effect of these steps is a single flip of the item's checked flag; the
                // follow-up branch writes the same value again. Example: false becomes true.
                boolean wasSelected = ((FileItem) this.folders.get(position)).selected;
                ((FileItem) this.folders.get(position)).selected = !wasSelected;
                if (((FileItem) this.folders.get(position)).selected != wasSelected) {
                    if (!wasSelected) {
                        ((FileItem) this.folders.get(position)).selected = true;
                    } else {
                        ((FileItem) this.folders.get(position)).selected = false;
                    }
                }
                // selectedCount is recounted from the flags rather than adjusted, so it always
                // matches them. Select-all is ticked only when every folder is ticked, for example
                // 3 of 3.
                this.selectedCount = 0;
                for (FileItem folderItem : this.folders) {
                    if (folderItem.selected) {
                        this.selectedCount++;
                    }
                }
                if (this.selectedCount == this.folders.size()) {
                    this.checkAll.setChecked(true);
                    return;
                }
                this.checkAll.setChecked(false);
                return;
            case R.id.btn_tip_cancel:
                stopScan();
                return;
            case R.id.check_folder:
                // Every item takes the select-all box's new state, selectedCount is set to match,
                // and the redraw makes the row boxes follow.
                if (this.checkAll.isChecked()) {
                    for (FileItem folderItem2 : this.folders) {
                        folderItem2.selected = true;
                    }
                    this.selectedCount = this.folders.size();
                } else {
                    for (FileItem folderItem3 : this.folders) {
                        folderItem3.selected = false;
                    }
                    this.selectedCount = 0;
                }
                this.adapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Only folders that FolderItem.isBrowsable accepts can be entered, and a tap less than
        // 1000 ms after the last accepted one is ignored.
        if (FileItem.isBrowsable(((FileItem) this.folders.get(position)).path)) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.lastClickTime > 1000) {
                this.lastClickTime = currentTimeMillis;
                // Entering a folder reuses this controller: currentDir changes and loadData lists
                // the new folder, with no new fragment.
                this.currentDir = ((FileItem) this.folders.get(position)).path;
                refreshList();
            }
        }
    }
}
