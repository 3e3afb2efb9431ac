package cc.bridetec.kuqi.cjsge.model;

/**
 * A chapter's audio link: where to fetch it, in which format and bitrate, and its sig.
 */
public class LinkInfo {
    public String format;
    public int bitrate;
    public String url;
    public String sig;
    public String urlInfo;
    public long fileLength;
}
