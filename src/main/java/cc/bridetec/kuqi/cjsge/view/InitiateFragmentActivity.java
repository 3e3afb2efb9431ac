/*
 * Main activity of the app, and the target of both the playing notification and the home-screen
 * shortcut. onCreate runs startup in a fixed order: analytics and app config, then the channel
 * filter from online config, then device checks and format detection. After those come a
 * background IP lookup, the navigation and tab controllers, the playback and download singletons,
 * the shortcut and the background services. The media-button receiver and any push intent come
 * last. The activity also owns the night-mode overlay, the on-screen volume view and the options
 * menu, whose night item reads the same sp_night_model preference that setNightMode writes. Back
 * and volume keys are routed through onKeyDown.
 */
package cc.bridetec.kuqi.cjsge.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cc.bridetec.kuqi.cjsge.bubble.BubbleService;
import cc.bridetec.kuqi.cjsge.chapterlist.DownloadServiceManager;
import cc.bridetec.kuqi.cjsge.chapterlist.MainPlayController;
import cc.bridetec.kuqi.cjsge.chapterlist.MainTabController;
import cc.bridetec.kuqi.cjsge.chapterlist.NavigationController;
import cc.bridetec.kuqi.cjsge.chapterlist.VolumeView;
import cc.bridetec.kuqi.cjsge.observer.ObserverHub;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.fragment.ContentFragment;
import cc.bridetec.kuqi.cjsge.media.MediaBtnReceiver;
import cc.bridetec.kuqi.cjsge.media.MediaCapabilities;
import cc.bridetec.kuqi.cjsge.pushservice.MessageService;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

import com.umeng.analytics.MobclickAgent;

public class InitiateFragmentActivity extends FragmentActivity {
    /**
     * Shared with VolumeClickListener. onKeyDown refreshes it on every key press, and the listener
     * fills it only while it is still null.
     */
    static AudioManager audioManager = null;
    /**
     * Static, so the same receiver instance that onCreate registers is the one
     * registerMediaButton(false) would unregister.
     */
    public static MediaBtnReceiver mediaBtnReceiver;
    /**
     * Looked up again on each setNightMode call.
     */
    private LinearLayout nightOverlay;
    private NavigationController menuController;
    /**
     * Writes tab state into the bundle in onSaveInstanceState; onCreate hands the same bundle back
     * when the activity is restored.
     */
    private MainTabController stateSaver;
    private VolumeView volumeView;

    static {
        mediaBtnReceiver = new MediaBtnReceiver();
    }

    public InitiateFragmentActivity() {
    }

    // Online config value for the key, falling back to the key stored in the given string resource
    private String getConfigString(String str, int i) {
        String value = MobclickAgent.getConfigParams(this, str);
        // Only a null or empty value triggers the fallback. The fallback lookup may itself return
        // null, which is why callers check for it again.
        if (value == null || value.equals("")) {
            value = MobclickAgent.getConfigParams(this, getApplicationContext().getString(i));
        }
        return value;
    }

    /**
     * Makes the volume container visible, builds the VolumeView once on first use and shows level
     * i. The view keeps the audioManager it was built with, so that field must be set before the
     * first call; both callers set it.
     */
    void showVolume(int i) {
        findViewById(2131230951).setVisibility(View.VISIBLE);
        if (volumeView == null) {
            volumeView = new VolumeView(this, audioManager);
        }
        volumeView.show(i);
    }

    private void registerMediaButton(boolean z) {
        // Maximum priority offers media-button broadcasts to this receiver ahead of lower-priority
        // ones. Unregistering a receiver that was never registered throws, so false is valid only
        // after true.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_BUTTON");
        intentFilter.setPriority(Integer.MAX_VALUE);
        if (z) {
            registerReceiver(mediaBtnReceiver, intentFilter);
        } else {
            unregisterReceiver(mediaBtnReceiver);
        }
        // Called in both directions, so the media-button registration stays paired with the
        // receiver registration above.
        MediaBtnReceiver.registerMediaButton(this, z);
    }

    /**
     * Clears the push notification and records the start time in every case. Only an intent
     * carrying OPEN_DETAIL together with a BookModel opens that book's ContentFragment on top,
     * added to the back stack so it can be popped.
     */
    private void handlePushIntent() {
        MessageService.cancelNotification();
        PrefUtil.putLong(Constants.START_TIME, System.currentTimeMillis());
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra(Constants.PUSH_MESSAGE);
        if (stringExtra != null) {
            AnalyticsLogger.logEventWithValue("PushNotification", "打开推送通知");
            if (stringExtra.equals(Constants.OPEN_DETAIL)) {
                BookModel bookModel = (BookModel) intent.getSerializableExtra(Constants.PUSH_BOOK);
                if (bookModel != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(2131230914, new ContentFragment(bookModel));
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        }
    }

    // Within the configured minutes after first start, filtered channels hide the configured books and texts
    private void applyFilterSettings() {
        try {
            // The version name prefixes the preference key, so each new version finds no stored
            // start and begins its filter window afresh.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 16384);
            Constants.SP_START_MINS = packageInfo.versionName + "sp_start_mills";
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 128);
            // The manifest metadata may hold the channel as a string or as a number. A number is
            // read as an int and turned into text, giving "-1" when the key is absent.
            Constants.UMENG_CHANNEL_STR = applicationInfo.metaData.getString("UMENG_CHANNEL");
            if (Constants.UMENG_CHANNEL_STR == null) {
                Constants.UMENG_CHANNEL_STR = applicationInfo.metaData.getInt("UMENG_CHANNEL", -1) + "";
            }
            String configString = getConfigString("FilterMins", 2131034186);
            if (configString != null && !configString.equals("")) {
                // A non-numeric value makes parseInt throw; the catch below then leaves the filter
                // off.
                Constants.TWO_DAYS_MINS = Integer.parseInt(configString);
                if (Constants.TWO_DAYS_MINS != 0) {
                    // Whole minutes since the epoch, stored as an int. A stored value of 0 is kept
                    // to mean that no start has been recorded.
                    int currentTimeMillis = (int) (System.currentTimeMillis() / 60000);
                    int startMins = PrefUtil.getInt(Constants.SP_START_MINS, 0);
                    // Example: with FilterMins 2880 and a stored start of 1000, the filter applies
                    // at minute 3000, since 2000 is under 2880, but not at minute 4000. A stored 0
                    // means first start, so the filter applies and now is saved as the start.
                    if (startMins == 0 || currentTimeMillis - startMins < Constants.TWO_DAYS_MINS) {
                        if (startMins == 0) {
                            PrefUtil.putInt(Constants.SP_START_MINS, currentTimeMillis);
                        }
                        configString = getConfigString("FilterMarket", 2131034184);
                        // The channel only has to appear as a substring of the FilterMarket value,
                        // for example channel 12 inside 5|12|30.
                        if (configString != null && !configString.equals("") && configString.contains(Constants.UMENG_CHANNEL_STR)) {
                            Constants.HAS_FILTER = true;
                            configString = getConfigString("FilterBooksId", 2131034185);
                            if (!(configString == null || configString.equals(""))) {
                                // split takes a regex, so the bar must be escaped. An empty
                                // segment, as in "1||2", is passed over.
                                for (String split : configString.split("\\|")) {
                                    if (split.length() > 0) {
                                        // Each non-empty id must be numeric. A bad one throws
                                        // NumberFormatException, which ends the loop and keeps the
                                        // ids already added.
                                        Constants.FILTER_BOOKS.add(Integer.parseInt(split));
                                    }
                                }
                            }
                            configString = getConfigString("FilterBooksText", 2131034187);
                            if (!(configString == null || configString.equals(""))) {
                                // The book texts are kept exactly as split, interior empty
                                // segments included.
                                Constants.FILTER_BOOKTEXT = configString.split("\\|");
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void bindVolumeButton() {
        // A click logs an event and shows the volume view through VolumeClickListener.
        findViewById(2131230926).setOnClickListener(new VolumeClickListener(this));
    }

    private void createShortcut() {
        try {
            // The preference flag stops repeat broadcasts once one has been sent, and hasShortcut
            // also guards the very first run.
            if (!PrefUtil.getBoolean("created_shortcut", false) && !hasShortcut()) {
                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                intent.putExtra("android.intent.extra.shortcut.NAME", getString(2131034112));
                // A duplicate value of false asks the launcher not to add a second icon with the
                // same name.
                intent.putExtra("duplicate", false);
                intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getApplicationContext(), 2130837506));
                intent.putExtra("android.intent.extra.shortcut.INTENT", new Intent(getApplicationContext(), InitiateFragmentActivity.class));
                sendBroadcast(intent);
                PrefUtil.putBoolean("created_shortcut", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Treated as existing when the launcher cannot be queried
    private boolean hasShortcut() {
        boolean exists = true;
        try {
            // Looks up the launcher's favorites by the app's name; only a non-empty result counts
            // as present.
            Cursor query = getContentResolver().query(Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"), new String[]{"title", "iconResource"}, "title=?", new String[]{getString(2131034112)}, null);
            if (query != null && query.getCount() > 0) {
                query.close();
                return true;
            }
            if (query != null) {
                query.close();
            }
            // Reached only when the query itself ran, so a null cursor or zero rows means no
            // shortcut.
            exists = false;
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * Stores the choice, shows the overlay (0 visible) or hides it (8 gone) and notifies observers. setAlpha takes
     * NIGHT_MODE_VALUE in the range 0 to 255.
     */
    public final void setNightMode(boolean z) {
        PrefUtil.putBoolean("sp_night_model", z);
        this.nightOverlay = (LinearLayout) findViewById(2131230952);
        if (z) {
            findViewById(2131230952).setVisibility(View.VISIBLE);
            this.nightOverlay.getBackground().setAlpha(Constants.NIGHT_MODE_VALUE);
            ObserverHub.getInstance().notifyNightMode(true);
            return;
        }
        findViewById(2131230952).setVisibility(View.GONE);
        ObserverHub.getInstance().notifyNightMode(false);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        // 3600000 ms is one hour, so returning within an hour continues the same analytics
        // session.
        MobclickAgent.setSessionContinueMillis(3600000L);
        // Published for other code before any controller below is built.
        AppSettings.MainActivity = this;
        Logger.debug("InitiateFragmentActivity", "onCreate(Bundle savedInstanceState)");
        setContentView(2130903083);
        // Must run before anything below logs through AnalyticsLogger, such as handlePushIntent.
        AnalyticsLogger.init(this);
        AppConfig.init(this);
        // Sets the filter constants before the controllers and services below are created.
        applyFilterSettings();
        AppSettings.isAppActivityOpened = true;
        if (!ToastUtil.hasSdCard()) {
            ToastUtil.show(Constants.TIP_NO_SDCARD_PLAY);
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(Constants.TIP_NO_NETWORD);
        }
        // -1 means this preference has never been written, so format detection runs only until it
        // is.
        if (PrefUtil.getInt("sp_support_media_new", -1) == -1) {
            MediaCapabilities.detectSupportedFormat(this);
        }
        Constants.SUPPORT_BITRATE = PrefUtil.get("sp_support_bitrate");
        Constants.SUPPORT_FORMAT = PrefUtil.get("sp_support_format");
        // The IP info loads on its own thread, so IP_DOMAIN and IP_CLIENT_IP may still hold their
        // earlier values when the first request reports are built.
        new Thread(new IpInfoLoader(this)).start();
        this.menuController = new NavigationController(this, bundle);
        this.stateSaver = new MainTabController(this, bundle);
        MainPlayController.getInstance(this).initialize();
        DownloadServiceManager.getInstance(this);
        createShortcut();
        Logger.debug("InitiateFragmentActivity", "DEVICE_ID = " + AppConfig.DEVICE_ID + "; VERSION_CODE = " + AppConfig.VERSION_CODE + "; VERSION_NAME = " + AppConfig.VERSION_NAME + "; INSTALL_SOURCE = " + AppConfig.INSTALL_SOURCE);
        Logger.info("BootReciever", "appcreate()" + PrefUtil.getBoolean(Constants.RUNNING_PUSH, true));
        if (PrefUtil.getBoolean("sp_buble_control", true)) {
            startService(new Intent(this, BubbleService.class));
        }
        startService(new Intent(this, MessageService.class));
        // RUNNING_PUSH is read for the log line above and then cleared here.
        PrefUtil.putBoolean(Constants.RUNNING_PUSH, false);
        // Registered once per onCreate; registerMediaButton(false) is the matching call that
        // removes it.
        registerMediaButton(true);
        // Push handling runs after the layout and controllers are in place, because it may add a
        // fragment to the content container.
        handlePushIntent();
        bindVolumeButton();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids: 3 opens the menu, 1 toggles night mode and 4 exits. onOptionsItemSelected and
        // onPrepareOptionsMenu both rely on these ids.
        menu.add(0, 3, 0, 2131034147).setIcon(2130837609);
        if (PrefUtil.getBoolean("sp_night_model", false)) {
            menu.add(0, 1, 0, 2131034144).setIcon(2130837606);
        } else {
            menu.add(0, 1, 0, 2131034143).setIcon(2130837608);
        }
        menu.add(0, 4, 0, 2131034146).setIcon(2130837607);
        return true;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Destroying the activity runs the same exit path as menu item 4.
        NavigationController.exitApp(this);
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        try {
            // Fetched again on every key press, so the static field is set before showVolume reads
            // it.
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch (i) {
                // Key 4 is handed to menuController.goBack and consumed.
                case 4:
                    this.menuController.goBack();
                    return true;
                // Keys 24 and 25 move stream 3 up or down by one step, then show the new level.
                case 24:
                    audioManager.adjustStreamVolume(3, 1, 8);
                    showVolume(audioManager.getStreamVolume(3));
                    return true;
                case 25:
                    audioManager.adjustStreamVolume(3, -1, 8);
                    showVolume(audioManager.getStreamVolume(3));
                    return true;
                // Key 84 is consumed with no action.
                case 84:
                    return true;
            }
        } catch (Exception e) {
        }
        // Other keys, and any key whose handling threw, fall through to the default handling.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z = true;
        switch (menuItem.getItemId()) {
            case 1:
                // Flips the stored night-mode flag. setNightMode saves the new value, so the menu
                // shows the matching item next time.
                setNightMode(!PrefUtil.getBoolean("sp_night_model", false));
                break;
            case 2:
                break;
            case 3:
                if (this.menuController != null) {
                    this.menuController.showMenu();
                    break;
                }
                break;
            case 4:
                NavigationController.exitApp(this);
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return z;
    }

    @Override
    public final void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // While the navigation controller shows an overlay, returning false keeps the options menu
        // from opening.
        if (this.menuController.hasVisibleOverlay()) {
            return false;
        }
        // Item 1 switches its title and icon to match the current night-mode flag.
        MenuItem findItem = menu.findItem(1);
        if (PrefUtil.getBoolean("sp_night_model", false)) {
            findItem.setTitle(2131034144);
            findItem.setIcon(2130837606);
        } else {
            findItem.setTitle(2131034143);
            findItem.setIcon(2130837608);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            // Runs after super, so the tab state goes into the bundle the framework has already
            // filled. A failure here is printed and does not stop the rest of the save.
            this.stateSaver.saveState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
