package cc.bridetec.kuqi.cjsge.model;

/**
 * An album that has download tasks: the book they came from, by its id and name.
 */
public class AlbumInfo extends BookModel {
}
