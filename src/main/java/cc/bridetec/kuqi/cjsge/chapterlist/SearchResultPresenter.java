package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;

/**
 * The books found for a keyword; a tap opens a book's detail.
 */
public class SearchResultPresenter extends ChapterListPresenter {
    private String keyword;

    public SearchResultPresenter(View view, FragmentActivity activity, String keyword) {
        super(view, activity, false);
        this.keyword = keyword;
        ((TextView) rootView.findViewById(R.id.search_result_title)).setText(keyword);
        refreshList();
    }

    /** Searches once the keyword is set; the base's first load comes before it is. */
    @Override
    public void refreshList() {
        if (keyword != null) {
            Repository.loadList(0, keyword, new ChapterLoadCallback(this));
        }
    }
}
