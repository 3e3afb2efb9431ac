/*
 * A list screen for browsing folders and ticking the ones to scan. refreshList asks ChapterStore
 * for the entries of currentDir and shows either the list or an empty view. Each row is a FileItem
 * with a selected flag, and selectedCount plus the select-all box track how many rows are ticked.
 * Start passes the list to ChapterStore.scanFolders with a ScanCallback, which posts result codes
 * to the ScanHandler in handler. The static scanning flag is shared with ScanCallback and cleared
 * by stopScan. Each construction that is not a restore adds one to AppSettings.SUB_FILE_COUNT,
 * which NavigationController and ScanHandler use to pop browser levels.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.model.FileItem;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileBrowserController extends BaseListFragment {
    /**
     * Time of the last accepted folder tap, used by the one-second debounce in onItemClick.
     */
    private long lastClickTime = 0;
    private File currentDir;
    /**
     * Holds FileItem objects. It is replaced by whatever listFiles returns, which can be null.
     */
    private List fileItems = new ArrayList();
    private CheckBox selectAllBox;
    /**
     * Kept equal to the number of items whose selected flag is true.
     */
    private int selectedCount = 0;
    /**
     * Static, so a cancel from any browser, or from goBack, affects the scan in progress.
     */
    static boolean scanning = true;
    /**
     * Handler's no-argument constructor binds to the current thread's Looper, so scan results
     * arrive on the thread that built this controller.
     */
    Handler handler = new ScanHandler(this);

    public FileBrowserController(View view, FragmentActivity activity,
            File file, boolean restored) {
        // Only newly opened levels are counted; a restored one was already counted when it first
        // opened.
        if (!restored)
            AppSettings.SUB_FILE_COUNT++;

        this.currentDir = file;
        init(view, activity);
    }

    public static void stopScan() {
        scanning = false;
        ChapterStore.getInstance().stopScan();
    }

    @Override
    public final void initViews() {
        // At a root folder getParentFile is null, so the back button is hidden and can't set
        // currentDir to null.
        if (currentDir.getParentFile() != null) {
            rootView.findViewById(R.id.browser_back).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.browser_back).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.browser_back).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.browser_start).setOnClickListener(this);

        selectAllBox = (CheckBox) rootView.findViewById(R.id.browser_select_all);
        selectAllBox.setOnClickListener(this);
        // The cancel button lives in the activity's layout, not in rootView, so it is looked up on
        // the activity.
        activity.findViewById(R.id.scan_cancel).setOnClickListener(this);
        showEmptyHint(R.id.browser_hint);
    }

    public final FileItem getFileItem(int i) {
        return (FileItem) fileItems.get(i);
    }

    @Override
    public final void refreshList() {
        fileItems.clear();
        if (currentDir.getParentFile() == null)
            rootView.findViewById(R.id.browser_back).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.browser_back).setVisibility(
                    View.VISIBLE);

        // Select-all starts unticked, and nothing counts as ticked, for every folder that is listed.
        selectAllBox.setChecked(false);
        selectedCount = 0;

        fileItems = ChapterStore.getInstance().listFiles(currentDir);

        // Handles a null result as well as an empty one; count stays 0 so the adapter shows no
        // rows.
        if (fileItems == null || fileItems.size() == 0) {
            count = 0;
            rootView.findViewById(R.id.browser_empty).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(R.id.browser_list).setVisibility(View.GONE);
        } else {
            count = fileItems.size();
            rootView.findViewById(R.id.browser_empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.browser_list).setVisibility(
                    View.VISIBLE);
            adapter.notifyDataSetChanged();
            // Each newly listed folder starts scrolled to the top.
            listView.setSelection(0);
        }
    }

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_browser, null);
            FileViewHolder holder = new FileViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.item_label);
            holder.selectBox = (CheckBox) view
                    .findViewById(R.id.item_checkbox);
            view.setTag(holder);
        }
        final FileViewHolder holder = (FileViewHolder) view.getTag();
        FileItem fileItem = getFileItem(position);
        holder.nameView.setText(fileItem.name);
        holder.selectBox.setChecked(fileItem.selected);
        // The position tag lets onClick find the row's item, and it is set on every bind because
        // recycled views change position.
        holder.selectBox.setTag(Integer.valueOf(position));
        holder.selectBox.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.browser_back:
            currentDir = currentDir.getParentFile();
            refreshList();
            break;

        case R.id.browser_start:
            // Scanning needs at least one ticked folder, otherwise a toast is shown.
            if (selectedCount == 0)
                ToastUtil.show("请先选择您要扫描的文件夹");
            else {
                // The flag is set true again before each scan, because an earlier cancel left it
                // false.
                scanning = true;
                activity.findViewById(R.id.scan_loading).setVisibility(
                        View.VISIBLE);
                // Passes the whole list, unticked entries included.
                ChapterStore.getInstance().scanFolders(fileItems, new ScanCallback(this));
            }
            break;

        case R.id.browser_select_all:
            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the new state here.
            if (selectAllBox.isChecked()) {
                Iterator iterator = fileItems.iterator();
                while (iterator.hasNext()) {
                    FileItem fileItem = (FileItem) iterator.next();
                    fileItem.selected = true;
                }
                selectedCount = fileItems.size();
            } else {
                Iterator iterator = fileItems.iterator();
                while (iterator.hasNext()) {
                    FileItem fileItem = (FileItem) iterator.next();
                    fileItem.selected = false;
                }
                selectedCount = 0;
            }
            adapter.notifyDataSetChanged();
            break;

        case R.id.item_checkbox:
            int position = ((Integer) view.getTag()).intValue();
            // XOR with true flips the row's flag to match the box, which has already toggled
            // itself.
            boolean selected = ((FileItem) fileItems.get(position)).selected;
            ((FileItem) fileItems.get(position)).selected = true ^ selected;
            if (((FileItem) fileItems.get(position)).selected != selected) {
                if (selected) {
                    ((FileItem) fileItems.get(position)).selected = false;
                } else {
                    ((FileItem) fileItems.get(position)).selected = true;
                }
            }
            // Recount the selected folders after the toggle
            selectedCount = 0;
            // A full recount rather than an increment. For example, with 3 rows where 1 was ticked
            // and a second is then ticked, the count is 2 and select-all stays unticked; ticking
            // the third gives 3 and ticks select-all.
            for (FileItem fileItem : (List<FileItem>) fileItems) {
                if (fileItem.selected) {
                    selectedCount++;
                }
            }

            if (selectedCount == fileItems.size()) {
                selectAllBox.setChecked(true);
            } else {
                selectAllBox.setChecked(false);
            }
            break;

        case R.id.scan_cancel:
            // Clears the shared scanning flag, so ScanCallback reports code 1 when the scan ends.
            this.stopScan();
            break;
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i,
            long l) {
        // Taps on entries that are not browsable are ignored.
        if (!FileItem.isBrowsable(((FileItem) fileItems.get(i)).path))
            return;
        long l1 = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted one are dropped. For example, an accepted tap
        // at 5000 blocks a tap at 5800, but one at 6001 is accepted.
        if (l1 - lastClickTime > 1000L) {
            lastClickTime = l1;
            // Descends within this same view, so SUB_FILE_COUNT does not change.
            currentDir = ((FileItem) fileItems.get(i)).path;
            refreshList();
        }
    }
}
