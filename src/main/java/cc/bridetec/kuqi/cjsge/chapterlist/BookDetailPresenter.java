/*
 * Fills the book detail's header views once, in the constructor, from a BookInfo: the title, a
 * "共N回" chapter count, the description and the cover; no state is kept afterwards.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.model.BookInfo;
import cc.bridetec.kuqi.cjsge.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A book's detail from its BookInfo: name, cover, chapter count and description.
 */
public class BookDetailPresenter {
    /**
     * An empty description falls back to the no_desc string; otherwise each "<br>" becomes a line
     * break.
     */
    public BookDetailPresenter(View view, FragmentActivity activity, BookInfo book) {
        ((TextView) view.findViewById(R.id.text_album_title)).setText(book.name);
        ((TextView) view.findViewById(R.id.txt_chapters_count)).setText("共" + book.count + "回");
        ((TextView) view.findViewById(R.id.txt_introduction_content)).setText(StringUtils.isEmpty(book.description)
                ? activity.getString(R.string.no_desc) : book.description.replaceAll("<br>", "\n"));
        // The cover loads asynchronously with App's shared options, so ImageLoader must already be
        // initialised by App.onCreate.
        ImageLoader.getInstance().displayImage(book.coverUrl, (ImageView) view.findViewById(R.id.img_album_pic), App.getImageOptions());
    }
}
