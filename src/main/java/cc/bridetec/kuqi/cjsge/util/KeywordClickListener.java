/*
 * Click listener for one keyword view in a KeywordsFlow: a click passes that keyword to
 * CollectPresenter.searchKeyword, and a null or empty keyword does nothing.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.view.View;

import cc.bridetec.kuqi.cjsge.chapterlist.CollectPresenter;

class KeywordClickListener implements View.OnClickListener {
    final KeywordsFlow flow;
    private final String keyword;

    KeywordClickListener(KeywordsFlow keywordsFlow, String str) {
        this.flow = keywordsFlow;
        this.keyword = str;
    }

    @Override
    public void onClick(View v) {
        if (this.keyword != null && !this.keyword.equals("")) {
            CollectPresenter.searchKeyword(this.keyword);
        }
    }
}
