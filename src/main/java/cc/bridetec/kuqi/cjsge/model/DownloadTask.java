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
    /** Seconds of audio. */
    public int duration;

    public DownloadTask() {
    }

    public DownloadTask(int tid, int rid, String albumName, String url, int status, long fileLength, long downloadedSize,
            String path, int progress, String sig, String name, int duration, int type) {
        this.tid = tid;
        this.rid = rid;
        this.albumName = albumName;
        this.url = url;
        this.status = status;
        this.fileLength = fileLength;
        this.downloadedSize = downloadedSize;
        this.path = path;
        this.progress = progress;
        this.sig = sig;
        this.name = name;
        this.duration = duration;
        this.type = type;
    }
}
