package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cc.bridetec.kuqi.cjsge.fragment.BaseFragment;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;

/**
 * The "my" tab's listening history, most recent first; a tap opens a book's detail.
 */
public class CommentPresenter extends ChapterListPresenter {
    public CommentPresenter(View view, FragmentActivity activity, BaseFragment fragment) {
        super(view, activity, false);
        this.fragment = fragment;
    }

    @Override
    public void refreshList() {
        new ChapterLoadCallback(this).onData(PlayHistoryStore.getHistory());
    }
}
