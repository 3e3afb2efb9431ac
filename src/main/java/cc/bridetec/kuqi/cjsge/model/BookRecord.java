package cc.bridetec.kuqi.cjsge.model;

/**
 * A book with where its listener is: the chapter's index and rid, and the position in it.
 */
public class BookRecord extends BookModel {
    public int bookId;
    public int rid;
    public int index;
    /** Milliseconds into the chapter. */
    public int position;
    public String title;
    public String section;
    public String summary;
    public String artist;
    public String digest;
    public String imgUrl;
    public String sig;
    public int totalCount;
}
