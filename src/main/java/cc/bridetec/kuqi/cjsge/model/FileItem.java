package cc.bridetec.kuqi.cjsge.model;

/**
 * A folder in the scan browser, ticked or not.
 */
public class FileItem {
    public String name;
    public String path;
    public boolean selected;
}
