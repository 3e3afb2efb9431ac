package cc.bridetec.kuqi.cjsge.util;

/**
 * The title of what is playing, empty when nothing is, shown in the play service's notification.
 */
public class NowPlaying {
    private static String title = "";

    public static void setTitle(String title) {
        NowPlaying.title = title;
        NotificationHelper.showNotification(title);
    }

    public static String getTitle() {
        return title;
    }
}
