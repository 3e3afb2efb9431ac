/*
 * Keeps the play screen's shared state in static fields and links it to the playback service.
 * getInstance stores the activity, then starts and binds PlayService. initialize wires the
 * previous, next and play buttons and builds the seek-bar panel. The forwarder objects held here
 * cache buffer, duration and position values and post UI work to the stored activity, and
 * createPanel seeds each new panel from those cached values. playButton and panel stay null until
 * initialize has run, so updatePlayButton and refreshPanel must not be called before getInstance
 * and initialize.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.media.PlayController;
import cc.bridetec.kuqi.cjsge.media.PlayEventListener;
import cc.bridetec.kuqi.cjsge.media.PlayService;
import cc.bridetec.kuqi.cjsge.media.PlayServiceBinder;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.media.PlayerListener;
import cc.bridetec.kuqi.cjsge.media.MediaControlListener;
import cc.bridetec.kuqi.cjsge.media.StateListener;
import cc.bridetec.kuqi.cjsge.util.Logger;

/**
 * Static holder for the play screen. All state is static and shared, and the activity from the
 * latest getInstance call that brought a new one stays in a static field.
 */
public final class MainPlayController {

    /**
     * The forwarder classes read this field to run UI tasks and send broadcasts, so getInstance
     * must have stored an activity before any of them fires.
     */
    static FragmentActivity activity;

    static boolean bound = false;

    private static ServiceConnection serviceConnection;
    private static View.OnClickListener clickListener;
    private static boolean initialized = false;
    static Button playButton = null;
    static PlayServiceBinder playerManager = null;
    static SeekBarController panel = null;
    private static MainPlayController instance = null;
    private static PlayController playState = null;
    static PlayStateHandler uiHandler = new PlayStateHandler();
    static StateListener sPlayStateListener;
    static StateListener playStateForwarder = new PlayStateForwarder();
    static PlayEventListener sPlayEventListener;

    private MainPlayController() {
    }

    public static MainPlayController getInstance(FragmentActivity activity) {
        // The first call, and the first from a new activity once the old one is gone, stores the
        // activity, binds the service and lets initialize set up the new screen's views. Later
        // calls return the same instance.
        if (MainPlayController.instance == null || MainPlayController.activity != activity) {
            MainPlayController.instance = new MainPlayController();
            MainPlayController.activity = activity;
            MainPlayController.serviceConnection = new PlaybackServiceConnection();
            MainPlayController.clickListener = new PlayerButtonClickListener();
            MainPlayController.playState = new PlayController();
            PlaybackState.mActivity = activity;
            // Clearing both flags makes the bindPlayService call below bind again, and makes the
            // next initialize wire the new activity's buttons and reload the last-played book.
            bound = initialized = false;
            bindPlayService();
        }
        return MainPlayController.instance;
    }


    protected static void bindPlayService() {
        if (!bound) {
            // A service that is only bound stops once its last client unbinds. Starting it first
            // keeps it running after the connection is unbound.
            activity.startService(new Intent(activity, PlayService.class));
            activity.bindService(new Intent(activity, PlayService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The change goes on the back stack, so the Back key undoes it and shows the fragment that was
     * in the container before.
     */
    static void replaceFragment(int container, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The state comes from the PlayController created in getInstance. playButton is null until
     * initViews runs, so an earlier call throws NullPointerException.
     */
    public static void updatePlayButton() {
        if (!playState.isPlaying()) {
            playButton.setBackgroundResource(R.mipmap.ic_player_play_button);
        } else {
            playButton.setBackgroundResource(R.mipmap.ic_player_pause_button);
        }
    }

    private static void initViews() {
        initialized = true;
        activity.findViewById(R.id.id_player_last_button).setOnClickListener(clickListener);
        activity.findViewById(R.id.id_player_next_button).setOnClickListener(clickListener);
        playButton = (Button) activity.findViewById(R.id.id_player_play_button);
        playButton.setOnClickListener(clickListener);
        updatePlayButton();
    }

    static void refreshPanel() {
        panel.initViews();
    }

    /**
     * Builds a new panel on every call and fills it from the cached buffer, duration and position
     * fields. A panel made while playback is under way therefore shows the last values
     * PlayEventForwarder recorded rather than zeros.
     */
    static void createPanel() {
        panel = new SeekBarController(activity);
        panel.initViews();
        panel.updateAll(mTotalBuffer, mDuration, mCurrentPosition, mBuffer);
        panel.setPlayer(mOnMediaControlListener);
    }

    /**
     * Button wiring and loading the last-played book from DownloadDatabase happen once per
     * activity, but the panel is rebuilt on every call.
     */
    public void initialize() {
        if (!initialized) {
            MainPlayController.initViews();
            PlaybackState.loadBook(DownloadDatabase.getInstance().getLastPlayed());
        }
        MainPlayController.createPanel();
    }

    static long clickTime;
    public static long mTotalBuffer = 0;
    public static long mDuration = 0;
    public static long mCurrentPosition = 0;
    public static long mBuffer = 0;
    static long lastAcceptedClickTime = 0;

    static PlayerListener uiCallback = new PlayerUiCallback();

    public static MediaControlListener mOnMediaControlListener = new MediaControlForwarder();

    public static PlayEventListener mPlayEventListener = new PlayEventForwarder();

    /**
     * Only one listener is kept, and a new one replaces the old. PlayEventForwarder forwards only
     * onPositionChanged to it.
     */
    public void setPlayEventListener(PlayEventListener listener) {
        sPlayEventListener = listener;
    }

    public void setPlayStateListener(StateListener listener) {
        sPlayStateListener = listener;
    }

    /**
     * Clears all four listener slots on the player binder if it is set. bindService returns true
     * when the service can be bound, and only then is the connection unbound and the
     * kw.mingxi.exit broadcast sent; if it returns false, neither happens.
     */
    public void disconnect2() {
        Logger.debug("MainPlayController", "disconnect()");
        if (playerManager != null) {
            playerManager.clearChapterController();
            playerManager.clearPlayStateListener();
            playerManager.clearPlayerEventListener();
            playerManager.clearPlayQueueListener();
        }
        if(activity.bindService(
                new Intent(activity, PlayService.class),
                serviceConnection, Context.BIND_AUTO_CREATE)) {
            Logger.debug("MainPlayController", "disconnect");
            activity.unbindService(serviceConnection);
            Intent intent = new Intent("kw.mingxi.exit");
            activity.sendBroadcast(intent);
        }
    }


    public void clearPlayEventListener() {
        sPlayEventListener = null;
    }

    public void clearPlayStateListener() {
        sPlayStateListener = null;
    }
}
