package cc.bridetec.kuqi.cjsge.model;

import java.io.Serializable;

/**
 * A chapter's download task, or the cache row of a chapter that plays from the network.
 */
public class DownloadTask implements Serializable {
    public int rid;
    /** The album. */
    public int tid;
    public String name;
    public String albumName;
    public String url;
    public String sig;
    public String urlInfo;
    public String format;
    public String path;
    /** 0 waiting, 1 downloading, 2 done, -2 failed. */
    public int status;
    public long fileLength;
    public long downloadedSize;
    public int progress;
    public int type;
}
