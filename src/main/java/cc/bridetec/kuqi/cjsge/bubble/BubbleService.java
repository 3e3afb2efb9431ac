/*
 * Runs the floating bubble as a started, non-bindable service. `onCreate` sets up overlay layout
 * params placed at the right edge and 220 px down, then adds the shared `BubbleLayout` to the
 * window manager. If adding fails, the service stops itself. It also posts the first message that
 * makes `BubbleHandler` show the bubble only over a home screen. The play icon follows
 * `PlaybackState.mPlaying`, and a `com.bubble.stop` start intent hides the bubble and stops the
 * service.
 */
package cc.bridetec.kuqi.cjsge.bubble;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BubbleService
  extends Service
{
  /**
   * Inflated once for each service instance and kept in a static field, which the handler reads.
   */
  static BubbleLayout bubbleLayout;
  /**
   * Remembers the last shown state, so the handler changes visibility only when it flips.
   */
  static boolean bubbleShown = false;
  static boolean inForeground = false;
  private ActivityManager activityManager = null;
  private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
  Handler handler = new BubbleHandler(this);
  private WindowManager windowManager;
  
  private List<String> getLauncherPackages()
  {
    List<String> packages = new ArrayList<String>();
    PackageManager packageManager = getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    // Gathers every package that can act as a home screen, since a device may have more than one
    // launcher.
    for (ResolveInfo info : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
      packages.add(info.activityInfo.packageName);
    }
    return packages;
  }
  
  private void updatePlayIcon()
  {
    if (PlaybackState.mPlaying) {
      BubbleLayout.getImgBubble().setImageResource(2130837517);
    } else {
      BubbleLayout.getImgBubble().setImageResource(2130837520);
    }
  }
  
  final boolean isHomeForeground()
  {
    if (this.activityManager == null) {
      this.activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    }
    List<ActivityManager.RunningTaskInfo> tasks = this.activityManager.getRunningTasks(1);
    // Compares the package of the top running task with the launcher packages. Newer systems list
    // only this app's own tasks, so the list may be empty: no home screen is then known in front.
    return !tasks.isEmpty() && getLauncherPackages().contains(tasks.get(0).topActivity.getPackageName());
  }
  
  @Override
  public final IBinder onBind(Intent intent)
  {
    return null;
  }
  
  @Override
  public final void onCreate()
  {
    Log.d("BubbleService", "onCreate()");
    super.onCreate();
    this.windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
    // Starts the one-second visibility loop in `BubbleHandler`.
    this.handler.sendEmptyMessage(100011);
    PlaybackState.mBubbleContext = this;
    this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.layoutParams.format = PixelFormat.RGBA_8888;
    this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    this.layoutParams.x = this.windowManager.getDefaultDisplay().getWidth();
    this.layoutParams.y = 220;
    if (bubbleLayout == null) {
      bubbleLayout = (BubbleLayout)LayoutInflater.from(this).inflate(2130903049, null);
    }
    // The layout needs the window manager and these params before any touch event, because
    // dragging updates this same params object.
    bubbleLayout.setWindowManager(this.windowManager);
    bubbleLayout.setParams(this.layoutParams);
    try
    {
      // Adding the overlay can throw, for example when the overlay is not allowed; the service
      // then stops itself.
      this.windowManager.addView(bubbleLayout, this.layoutParams);
      updatePlayIcon();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      stopSelf();
    }
  }
  
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    // Ends the visibility loop and takes the overlay and its media-button receiver away with the
    // service; the next service inflates and adds a new bubble.
    this.handler.removeMessages(100011);
    if (bubbleLayout.getParent() != null) {
      this.windowManager.removeView(bubbleLayout);
    }
    bubbleLayout.getContext().unregisterReceiver(InitiateFragmentActivity.mediaBtnReceiver);
    bubbleLayout = null;
  }
  
  @Override
  public final int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.d("BubbleService", "onStartCommand()");
    if (intent == null) {
      // A null intent skips the stop check.
      return super.onStartCommand(intent, flags, startId);
    }
    if ("com.bubble.stop".equals(intent.getAction()))
    {
      bubbleLayout.setVisibility(View.GONE);
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
