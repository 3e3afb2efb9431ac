/*
 * Runs the search tab. Construction starts a background load of the hottest books, list 2 through
 * Repository.loadBooks, and hands their names to the KeywordsFlow cloud on the UI thread. The
 * search button passes the trimmed text to searchKeyword, which adds a SearchResultFragment over
 * the main container on the back stack. The activity sits in a static field so that the static
 * searchKeyword can reach it.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.fragment.SearchResultFragment;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.network.ListDataCallback;
import cc.bridetec.kuqi.cjsge.util.KeywordsFlow;
import cc.bridetec.kuqi.cjsge.util.StringUtils;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The search tab: a keyword box and a cloud of the hottest books' names; a search opens the
 * books found.
 */
public class CollectPresenter implements View.OnClickListener {
    /**
     * Static and shared: each new presenter overwrites it, so searchKeyword needs a presenter to
     * have been built first.
     */
    static FragmentActivity activity;
    private final EditText input;
    private final KeywordsFlow keywordsFlow;

    public CollectPresenter(View view, FragmentActivity activity) {
        CollectPresenter.activity = activity;
        input = (EditText) view.findViewById(R.id.search_input);
        view.findViewById(R.id.search_button).setOnClickListener(this);
        keywordsFlow = (KeywordsFlow) view.findViewById(R.id.keywords_flow);
        // The callback runs on Repository's worker thread, hence the hop to the UI thread before
        // the cloud is touched.
        Repository.loadBooks(new ListDataCallback() {
            @Override
            public void onData(List data) {
                final List<String> names = new ArrayList<String>();
                // A failed load (null) yields an empty name list.
                for (Object book : data == null ? new ArrayList() : data) {
                    names.add(((BookModel) book).name);
                }
                CollectPresenter.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keywordsFlow.setKeywords(names);
                    }
                });
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes a blank entry count as empty.
        searchKeyword(input.getText().toString().trim());
    }

    /** Opens the books found for the keyword; an empty keyword gets a tip and no search. */
    public static void searchKeyword(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            ToastUtil.show("请输入搜索关键字");
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Added rather than replaced, so the tab stays underneath and back returns to it.
        transaction.add(R.id.main_fragment_container, new SearchResultFragment(keyword));
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
