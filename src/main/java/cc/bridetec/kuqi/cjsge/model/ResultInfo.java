package cc.bridetec.kuqi.cjsge.model;

import java.io.File;

/**
 * The outcome of a catalogue request: 0 or an error code, the saved file, the url and the sig.
 */
public class ResultInfo {
    public int code;
    public File file;
    public String url;
    public String sig;
}
