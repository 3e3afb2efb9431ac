package cc.bridetec.kuqi.cjsge.model;

import java.io.File;

/**
 * A file in the save-folder browser.
 */
public class FileEntry {
    public File file;
    public String name;
    public boolean selected;

    public static boolean isDirectory(File file) {
        return file.isDirectory();
    }
}
