package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import cc.bridetec.kuqi.cjsge.R;

/**
 * The category tab: the catalogue's categories; a tap on one lists its books, a tap on a book
 * opens its detail, and back returns to the categories.
 */
public class HomePresenter extends ChapterListPresenter {
    /** The category shown, 0 while the categories are. */
    private int categoryId;

    public HomePresenter(View view, FragmentActivity activity) {
        super(view, activity, false);
        rootView.findViewById(R.id.catalog_back).setOnClickListener(this);
    }

    @Override
    public void refreshList() {
        rootView.findViewById(R.id.catalog_back).setVisibility(categoryId == 0 ? View.GONE : View.VISIBLE);
        Repository.loadList(categoryId, null, new ChapterLoadCallback(this));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (categoryId == 0) {
            categoryId = getBook(position).id;
            refreshList();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.catalog_back) {
            categoryId = 0;
            refreshList();
        } else {
            super.onClick(view);
        }
    }
}
