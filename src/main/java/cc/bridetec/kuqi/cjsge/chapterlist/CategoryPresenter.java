package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;

/**
 * The "my" tab's favourites, newest first; a tap opens a book's detail.
 */
public class CategoryPresenter extends ChapterListPresenter {
    public CategoryPresenter(View view, FragmentActivity activity) {
        super(view, activity, false);
    }

    @Override
    public void refreshList() {
        new ChapterLoadCallback(this).onData(PlayHistoryStore.getFavorites());
    }
}
