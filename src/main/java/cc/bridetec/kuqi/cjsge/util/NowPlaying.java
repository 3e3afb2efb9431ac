package cc.bridetec.kuqi.cjsge.util;

/**
 * The title of what is playing, empty when nothing is.
 */
public class NowPlaying {
    private static String title = "";

    public static void setTitle(String title) {
        NowPlaying.title = title;
    }

    public static String getTitle() {
        return title;
    }
}
