package cc.bridetec.kuqi.cjsge;

import android.os.Environment;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import cc.bridetec.kuqi.cjsge.download.DownloadService;
import cc.bridetec.kuqi.cjsge.media.PlayService;
import cc.bridetec.kuqi.cjsge.util.AppConfig;

import contentserver.ContentServer;

import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part for tests: the content server's stand-in, reached through the JVM's proxy
 * setting, and mounted external storage with free space.
 */
public final class StandIn {
    private static int port;

    /** The app's threads left by an earlier test end before the next one starts. */
    private static void awaitAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // The push scheduler's thread sleeps for a day: it is left alone.
                if (frame.getClassName().endsWith("PushScheduler")) {
                    break;
                }
                if (thread != Thread.currentThread() && frame.getClassName().startsWith("cc.bridetec.kuqi.cjsge.")) {
                    thread.join(15000);
                    break;
                }
            }
        }
    }

    /** The app's process-wide singletons start over for each test, as in a new process. */
    private static void resetSingletons() throws Exception {
        awaitAppThreads();
        String[][] fields = {{"chapterlist.MainPlayController", "instance", "bound", "initialized", "clickTime", "lastAcceptedClickTime",
                        "sPlayStateListener", "sPlayEventListener"},
                {"chapterlist.DownloadServiceManager", "instance", "started"}, {"chapterlist.SleepTimerManager", "instance"},
                {"media.PlayController", "player"}, {"media.PlaybackState", "mChapterList", "mCurBook", "mPlaying", "mActivity", "mBubbleContext"}};
        for (String[] f : fields) {
            Class<?> type = Class.forName("cc.bridetec.kuqi.cjsge." + f[0]);
            for (int i = 1; i < f.length; i++) {
                java.lang.reflect.Field field = type.getDeclaredField(f[i]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == long.class ? (Object) 0L : null);
            }
        }
        cc.bridetec.kuqi.cjsge.media.PlaybackState.mIndex = -1;
        for (java.lang.reflect.Field field : cc.bridetec.kuqi.cjsge.util.AppSettings.class.getFields()) {
            field.set(null, field.getType() == boolean.class ? (Object) false
                    : field.getType() == int.class ? (Object) (field.getName().matches("SLEEP_(SETS|TIME)_MODE|SLEEP_CUSTOM_MINS") ? -1 : 0) : null);
        }
        cc.bridetec.kuqi.cjsge.util.Constants.HAS_FILTER = false;
        cc.bridetec.kuqi.cjsge.util.Constants.FILTER_BOOKS.clear();
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("umeng."));
        cc.bridetec.kuqi.cjsge.media.PlaybackState.mErrorList.clear();
    }

    public static synchronized int start() throws Exception {
        resetSingletons();
        if (port == 0) {
            port = new ContentServer(Paths.get("stubs", "contentserver")).start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppConfig.init(RuntimeEnvironment.getApplication());
        // The shadow player plays nothing: it is told each file's length, one second of audio.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        return port;
    }

    /** The app's main screen, started with its services bound. */
    public static cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity startApp(android.content.Intent intent) {
        bindServices();
        return Robolectric.buildActivity(cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity.class, intent).setup().get();
    }

    /**
     * Views that a fragment removed with an exit animation: Robolectric ends the animation on its
     * own clock, but only a drawn frame would let the parent drop them, as a device does.
     */
    private static void endExitAnimations(android.view.View view) {
        if (view instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                endExitAnimations(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lays the screen out, draws it as the user sees it and saves it to target/NAME.png. */
    public static android.graphics.Bitmap draw(android.app.Activity activity, String name) throws java.io.IOException {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.view.View decor = activity.getWindow().getDecorView();
        endExitAnimations(decor);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** The control that a tap at the middle of this view reaches: the topmost shown one there. */
    public static android.view.View topmost(android.view.View view) {
        // A list and a slider take touches without being clickable.
        return at(view, found -> found.isClickable() || found instanceof android.widget.AdapterView
                || found instanceof android.widget.AbsSeekBar);
    }

    /**
     * The word that a user reads on a control: its own text or that of a label over its middle,
     * which must stand out from the control's colour by a contrast of 4.5 at least.
     */
    public static String word(android.view.View control) {
        android.view.View shown = at(control, found -> found == control
                || found instanceof android.widget.TextView && ((android.widget.TextView) found).length() > 0);
        org.junit.Assert.assertTrue(control + " shows no word",
                shown instanceof android.widget.TextView && ((android.widget.TextView) shown).length() > 0);
        android.widget.TextView label = (android.widget.TextView) shown;
        android.graphics.Bitmap colour = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable background = control.getBackground().getConstantState().newDrawable();
        background.setBounds(0, 0, 1, 1);
        background.draw(new android.graphics.Canvas(colour));
        float back = android.graphics.Color.luminance(colour.getPixel(0, 0));
        float text = android.graphics.Color.luminance(label.getCurrentTextColor());
        org.junit.Assert.assertTrue(label.getText() + " can't be read",
                (Math.max(back, text) + 0.05f) / (Math.min(back, text) + 0.05f) >= 4.5f);
        return label.getText().toString();
    }

    /** The topmost shown view at the middle of this one that the test accepts. */
    private static android.view.View at(android.view.View view, java.util.function.Predicate<android.view.View> test) {
        android.graphics.Rect shown = new android.graphics.Rect();
        return view.getGlobalVisibleRect(shown) ? hit(view.getRootView(), shown.centerX(), shown.centerY(), test) : null;
    }

    private static android.view.View hit(android.view.View view, int x, int y, java.util.function.Predicate<android.view.View> test) {
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = ((android.view.ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                android.view.View found = hit(((android.view.ViewGroup) view).getChildAt(i), x, y, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return test.test(view) ? view : null;
    }

    /** A user's tap: the view must be the topmost control at its place. */
    public static void tap(android.view.View view) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertSame(view, topmost(view));
        view.performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The loaded book grid of the activity whose presenter is of this class. */
    public static android.widget.GridView grid(android.app.Activity activity, Class<?> presenter) throws Exception {
        final android.widget.GridView[] found = new android.widget.GridView[1];
        waitFor(() -> {
            for (android.view.View view : find(activity.getWindow().getDecorView(), cc.bridetec.kuqi.cjsge.R.id.book_list)) {
                android.widget.GridView grid = (android.widget.GridView) view;
                if (grid.getAdapter().getClass() == presenter && grid.getCount() > 0) {
                    found[0] = grid;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The shown views below root with this id, in tree order. */
    public static java.util.List<android.view.View> find(android.view.View root, int id) {
        java.util.List<android.view.View> found = new java.util.ArrayList<android.view.View>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((android.view.ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static final java.util.List<Service> services = new java.util.ArrayList<Service>();

    /** The running service of this class. */
    public static <T extends Service> T service(Class<T> type) {
        for (Service service : services) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    /** An album of the stand-in's catalogue. */
    public static cc.bridetec.kuqi.cjsge.model.BookModel book(int id, String name) {
        cc.bridetec.kuqi.cjsge.model.BookModel book = new cc.bridetec.kuqi.cjsge.model.BookModel();
        book.id = id;
        book.name = name;
        book.type = 2;
        return book;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The host runs the app's bound services: each is created here, and a bindService for it is
     * answered with its binder.
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        for (Class<? extends Service> type : new Class[] {PlayService.class, DownloadService.class}) {
            Service service = Robolectric.setupService(type);
            services.add(service);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                    service.onBind(new Intent(app, type)));
        }
    }
}
