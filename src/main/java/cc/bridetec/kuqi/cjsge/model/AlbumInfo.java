package cc.bridetec.kuqi.cjsge.model;

/**
 * An album that has download tasks.
 */
public class AlbumInfo {
    public int id;
    public String name;
}
