package cc.bridetec.kuqi.cjsge.model;

import java.io.Serializable;

/**
 * A chapter of a book: one audio file, on the content server or on the device.
 */
public class Chapter implements Serializable {
    public int rid;
    /** The book (album) it belongs to. */
    public int tid;
    public int bookId;
    public String name;
    public String title;
    public String section;
    public String subtitle;
    /** Seconds. */
    public int duration;
    public long length;
    public String url;
    /** The file of a local chapter. */
    public String path;
    /** The download task's status: 0 waiting, 1 downloading, 2 done. */
    public int downloadState;
    public boolean playing;
    public boolean marked;
}
