package cc.bridetec.kuqi.cjsge.model;

import java.io.Serializable;

/**
 * Where a play or download started from, for the history and analytics.
 */
public class DownloadSource implements Serializable {
    public int bookId;
    public String name;
    public String label;
    public String tag;
    public String subTag;
}
