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

    ChapterHandler(ChapterAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        // This code shows the progress view, refreshes rows and registers a fresh player listener.
        // Every other code hides the progress view.
        if (msg.what == 134217731) {
            owner.rootView.findViewById(R.id.chapter_progress_view).setVisibility(View.VISIBLE);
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
