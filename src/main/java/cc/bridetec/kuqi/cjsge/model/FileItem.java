package cc.bridetec.kuqi.cjsge.model;

import java.io.File;

/**
 * A folder in the scan browser, ticked or not.
 */
public class FileItem {
    public String name;
    public File path;
    public boolean selected;

    /** A folder that can be opened and listed. */
    public static boolean isBrowsable(File file) {
        return file.isDirectory() && file.canRead();
    }
}
