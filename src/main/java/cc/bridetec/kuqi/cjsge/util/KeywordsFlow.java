/*
 * Builds a vertical stack of TextViews, one per keyword, each padded and given a click listener
 * made from this view and its keyword.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The keyword cloud: one tappable word a row, each starting a search for itself.
 */
public class KeywordsFlow extends LinearLayout {
    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setKeywords(List<String> keywords) {
        // Clearing first makes each call replace the earlier words instead of adding to them. An
        // empty list leaves the view empty.
        removeAllViews();
        for (String keyword : keywords) {
            TextView word = new TextView(getContext());
            word.setText(keyword);
            word.setPadding(16, 12, 16, 12);
            word.setOnClickListener(new KeywordClickListener(this, keyword));
            addView(word);
        }
    }
}
