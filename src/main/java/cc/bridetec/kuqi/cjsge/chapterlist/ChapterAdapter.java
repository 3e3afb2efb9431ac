/*
 * Lists one book's chapters. refreshList asks Repository for them through a ChapterLoadCallback,
 * which stores the list and passes it with ChapterHandler to showList; on its loaded code
 * ChapterHandler redraws the rows and registers a ChapterPlayerListener, whose events for this
 * book reload the list. A row button deletes a chapter and saves the rest through ChapterStore,
 * and a row tap records play history if the file exists. The static PlaybackState is shared with
 * playback: this reads its book id and index and writes its index and chapter list.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;
import cc.bridetec.kuqi.cjsge.history.PlayHistoryRecorder;
import cc.bridetec.kuqi.cjsge.media.PlayEventListener;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class ChapterAdapter extends BaseListFragment {

    BookModel book;
    List chapters;
    /**
     * Row that getView highlights once before resetting it to -1; -1 means no row.
     */
    private int pendingIndex = -1;
    /**
     * Source labelled as local, passed to PlayHistoryRecorder so plays recorded from this list
     * carry this book's id.
     */
    private DownloadSource localSource;
    /**
     * Time of the last accepted row tap; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0L;
    Handler handler = new ChapterHandler(this);
    PlayEventListener playerListener;

    public ChapterAdapter(View view, FragmentActivity activity, BookModel book,
                          boolean hiding) {
        if (book != null) {
            this.setup(view, activity);
            this.book = book;
            initViews();
            refreshList();
            localSource = new DownloadSource();
            localSource.bookId = book.id;
            localSource.name = "本地资源";
            // Scrolls so the playing chapter sits three rows below the top, e.g. index 10 selects
            // row 7; indexes up to 3 leave the list at the top.
            if (book != null && PlaybackState.mBookId == book.id
                    && PlaybackState.mIndex > 3) {
                listView.setSelection(PlaybackState.mIndex - 3);
            }
        }
    }

    @Override
    public final void initViews() {
        this.showEmptyHint(2131230782);
        rootView.findViewById(R.id.chapter_close).setOnClickListener(this);
        activity.findViewById(2131230801).setOnClickListener(this);
        activity.findViewById(R.id.edit_view_ok).setOnClickListener(this);
        if (book == null || book.name == null) {
            return;
        }
        TextView textView = (TextView) rootView
                .findViewById(R.id.end_drama_txt);
        textView.setText(book.name);
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public final Chapter getChapter(int index) {
        return (Chapter) chapters.get(index);
    }

    @Override
    public final int getCount() {
        // Zero until ChapterLoadCallback has stored a list.
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public final void refreshList() {
        Repository.loadChapters(book, new ChapterLoadCallback(this));
    }

    /**
     * 关闭列表并移除播放事件监听
     */
    public final void hideList() {
        AppSettings.VIEW_LIST_SHOWED = false;
        MainPlayController.getInstance(activity).clearPlayEventListener();

    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_chapter_item, null);
            ChapterViewHolder holder = new ChapterViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_title);
            holder.actionButton = (Button) view.findViewById(R.id.item_delete);

            holder.icon = (ImageView) view.findViewById(R.id.playing_btnBack_bg);

            view.setTag(holder);
        }

        ChapterViewHolder holder = (ChapterViewHolder) view.getTag();

        if (chapters == null || chapters.size() == 0) {
            return view;
        }

        Chapter chapter = getChapter(index);
        // Only these three lowercase suffixes are cut: "ch01.mp3" shows as "ch01", while
        // "ch01.MP3" keeps its full name.
        if (chapter.name.endsWith(".aac") || chapter.name.endsWith(".mp3") || chapter.name.endsWith(".wma")) {
            int pos = chapter.name.lastIndexOf('.');
            holder.title.setText(chapter.name.substring(0, pos));
        } else {
            holder.title.setText(chapter.name);
        }
        // Colors are applied in order, so a later rule wins: marked overrides playing, and the
        // pending highlight overrides both, while the icon still follows playing alone.
        holder.title.setTextColor(Color.parseColor("#333333"));
        if (chapter.playing) {
            holder.title.setTextColor(Color.parseColor("#00387f"));
            holder.icon.setVisibility(View.VISIBLE);
            // Drawing the playing row writes its position back to PlaybackState, which the
            // constructor and the delete logic read.
            PlaybackState.mIndex = index;
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (chapter.marked) {
            holder.title.setTextColor(Color.parseColor("#ff9900"));
        }

        // 刚刚更换的项目高亮显示
        if (pendingIndex == index) {
            holder.title.setTextColor(Color.parseColor("#00387f"));
            pendingIndex = -1;
        }

        // The tag carries the row position to onClick and is rewritten on each bind because
        // recycled views move between positions.
        holder.actionButton.setTag(index);
        holder.actionButton.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.chapter_close:
                this.close();
                break;
            case R.id.item_delete:
                int index = (Integer) v.getTag();
                // Drops positions left stale by a list that shrank before the tap.
                if (index >= chapters.size() || index <= -1) {
                    break;
                }
                chapters.remove(index);
                book.count--;
                ChapterStore.saveChapters(book, chapters);
                // Only while this book is playing does the player get the shortened list and, if
                // the playing chapter was removed, a new history entry.
                if (book.id == PlaybackState.mBookId && PlaybackState.mPlaying) {
                    PlaybackState.mChapterList = chapters;
                    if (index == PlaybackState.mIndex) {
                        // The chapter that slid into the removed position becomes current;
                        // removing the last one wraps to 0, e.g. deleting index 4 of 5 leaves 4
                        // chapters and records index 0.
                        if (index < chapters.size()) {
                            PlayHistoryRecorder.record(book, index, activity, localSource);
                        } else if (index >= 0) {
                            PlayHistoryRecorder.record(book, 0, activity, localSource);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        // 防止快速点击
        long nowTime = System.currentTimeMillis();
        // Taps within 2000 ms of the last accepted tap are dropped without moving the window:
        // accepted at 1000, a tap at 2500 is ignored and one at 3001 passes.
        if ((nowTime - lastClickTime) > 2000L) {
            lastClickTime = nowTime;
        } else {
            return;
        }

        String path = ((Chapter) chapters.get(index)).path;
        File file = new File(path);
        // A missing file is reported to the user, and no history is recorded for it.
        if (!file.exists()) {
            ToastUtil.show("该文件不存在或已删除");
            return;
        }

        PlayHistoryRecorder.record(book, index, activity, localSource);
    }

}
