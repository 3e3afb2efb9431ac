package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.analytics.Analytics;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;

/**
 * Handles load messages from showList on the thread that built the adapter.
 */
class ChapterHandler extends Handler {

    final ChapterAdapter owner;
    /** The book grid whose books loaded, when this handles no chapter list. */
    final ChapterListPresenter grid;

    ChapterHandler(ChapterAdapter adapter) {
        owner = adapter;
        grid = null;
    }

    ChapterHandler(ChapterListPresenter grid) {
        owner = null;
        this.grid = grid;
    }

    @Override
    public void handleMessage(Message msg) {
        // The grid shows its books when some loaded, else its reload button.
        if (grid != null) {
            boolean loaded = msg.what == 134217731;
            grid.rootView.findViewById(R.id.progress_holder).setVisibility(View.GONE);
            grid.rootView.findViewById(R.id.book_list).setVisibility(loaded ? View.VISIBLE : View.GONE);
            grid.rootView.findViewById(R.id.load_book_list_btn).setVisibility(loaded ? View.GONE : View.VISIBLE);
            grid.adapter.notifyDataSetChanged();
            return;
        }
        // Every code hides the progress view; this one also refreshes rows and registers a fresh
        // player listener.
        if (msg.what == 134217731) {
            owner.rootView.findViewById(R.id.chapter_progress_view).setVisibility(View.GONE);
            // The player's list is replaced only when this book is the one loaded.
            if (PlaybackState.mBookId == owner.book.id) {
                PlaybackState.mChapterList = owner.chapters;
            }
            owner.adapter.notifyDataSetChanged();
            owner.playerListener = new ChapterPlayerListener(owner);
            MainPlayController.getInstance(owner.activity)
                    .setPlayEventListener(owner.playerListener);
            Analytics.logEvent("view", owner.fragment.subTag, owner.book.id,
                    owner.fragment.tag);
        } else {
            owner.rootView.findViewById(R.id.chapter_progress_view).setVisibility(View.GONE);
        }

    }
}
