package cc.bridetec.kuqi.cjsge.model;

/**
 * A book's detail.
 */
public class BookInfo extends BookModel {
}
