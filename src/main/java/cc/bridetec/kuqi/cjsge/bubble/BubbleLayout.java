/*
 * Draws a draggable floating bubble inside a window-manager overlay and turns a tap into a play or
 * pause command. Touches are taken from the child views and the window is moved by hand. On
 * release the bubble snaps to the left or right screen edge, and a release with almost no vertical
 * movement counts as a tap. A tap binds the play and download services, then either starts the
 * last played book or broadcasts a pause. `BubbleService` hands in the window manager and layout
 * params, which must be set before any touch arrives.
 */
package cc.bridetec.kuqi.cjsge.bubble;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.download.DownloadService;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;
import cc.bridetec.kuqi.cjsge.history.PlayHistoryRecorder;
import cc.bridetec.kuqi.cjsge.media.MediaBtnReceiver;
import cc.bridetec.kuqi.cjsge.media.PlayService;
import cc.bridetec.kuqi.cjsge.media.PlayServiceBinder;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

public class BubbleLayout
  extends RelativeLayout
  implements View.OnClickListener
{
  /**
   * Static so `BubbleService` can swap its icon through `getImgBubble`; it is set in
   * `onFinishInflate`.
   */
  private static ImageView imgBubble;
  static boolean downloadBound = false;
  /**
   * The connection and its bound flag are static and shared by every instance, unlike
   * `playConnection` and `playBound`.
   */
  private static ServiceConnection downloadConnection = new DownloadServiceConnection();
  static PlayServiceBinder playService = null;
  boolean playBound = false;
  private ServiceConnection playConnection = new PlayServiceConnection(this);
  private float rawDownY;
  private float rawX;
  private float rawY;
  private int screenHeight = getResources().getDisplayMetrics().heightPixels;
  private int screenWidth = getResources().getDisplayMetrics().widthPixels;
  /**
   * About 25 dp of status bar in pixels; at density 2.0 this is 50 px, taken off raw y so
   * positions are measured below the status bar.
   */
  private int statusBarH = (int)(25.0F * getResources().getDisplayMetrics().density);
  private float touchDownX;
  private float touchDownY;
  private WindowManager.LayoutParams params;
  private WindowManager windowManager;
  
  public BubbleLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
    // Highest possible priority, so this receiver is offered media-button
    // broadcasts before receivers with lower priority.
    filter.setPriority(Integer.MAX_VALUE);
    filter.addAction(Intent.ACTION_MEDIA_BUTTON);
    getContext().registerReceiver(InitiateFragmentActivity.mediaBtnReceiver, filter);
    MediaBtnReceiver.registerMediaButton(App.getInstance(), true);
  }
  
  public static ImageView getImgBubble()
  {
    return imgBubble;
  }
  
  private void togglePlayback()
  {
    // While `isFirstClickPlayBtn` is false, a tap tries to start playback. Once it is true, a tap
    // sends the pause broadcast instead.
    if (!AppSettings.isFirstClickPlayBtn)
    {
      if (!ToastUtil.hasSdCard())
      {
        ToastUtil.show(Constants.TIP_NO_SDCARD_PLAY);
      }
      else if (ToastUtil.getAvailableSpace() <= 10)
      {
        ToastUtil.show(Constants.TIP_NO_SPACE);
      }
      else
      {
        BookRecord book = DownloadDatabase.getInstance().getLastPlayed();
        if (book == null)
        {
          ToastUtil.show(Constants.TIP_PLAYING_NONE);
        }
        else
        {
          DownloadSource source = new DownloadSource();
          source.name = book.name;
          source.label = "最近收听";
          // Starts the last played book at its stored chapter, passing -1 as the second argument.
          PlayHistoryRecorder.record(book, -1, book.rid, getContext(), source);
          AppSettings.IS_BUBBLE_FIRST = true;
        }
      }
    }
    else
    {
      Intent intent = new Intent("kw.mingxi.pause");
      getContext().sendBroadcast(intent);
    }
  }
  
  private void updateLayoutPosition()
  {
    // The touch offset inside the view is subtracted so the grabbed point stays under the finger.
    // For example, raw x 500 with a down x of 30 puts the window at x 470.
    this.params.x = ((int)(this.rawX - this.touchDownX));
    this.params.y = ((int)(this.rawY - this.touchDownY));
    this.windowManager.updateViewLayout(this, this.params);
  }
  
  protected final void bindDownloadService()
  {
    if (!downloadBound)
    {
      // The service is started before it is bound, so it keeps running after the binding ends.
      getContext().startService(new Intent(getContext(), DownloadService.class));
      getContext().bindService(new Intent(getContext(), DownloadService.class), downloadConnection, Context.BIND_AUTO_CREATE);
    }
  }
  
  protected final void bindPlayService()
  {
    if (!this.playBound)
    {
      getContext().startService(new Intent(getContext(), PlayService.class));
      getContext().bindService(new Intent(getContext(), PlayService.class), this.playConnection, Context.BIND_AUTO_CREATE);
    }
  }
  
  @Override
  public final void onClick(View view)
  {
    bindPlayService();
    bindDownloadService();
    togglePlayback();
    AnalyticsLogger.logEvent("BubbleClickEvent");
  }
  
  @Override
  protected final void onFinishInflate()
  {
    super.onFinishInflate();
    imgBubble = (ImageView)findViewById(2131230772);
    imgBubble.setOnClickListener(this);
  }
  
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Always intercepting sends every touch to `onTouchEvent`, so the image never receives clicks
    // directly; `onTouchEvent` triggers them itself.
    return true;
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    this.rawX = event.getRawX();
    this.rawY = (event.getRawY() - this.statusBarH);
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN: 
      this.touchDownX = event.getX();
      this.touchDownY = event.getY();
      this.rawDownY = this.rawY;
      break;
    case MotionEvent.ACTION_UP: 
      // Snapping sets `rawX` and `rawY` first, and `updateLayoutPosition` then applies them to the
      // window.
      snapToEdge((int)this.rawX, (int)this.rawY);
      updateLayoutPosition();
      this.touchDownY = 0.0F;
      this.touchDownX = 0.0F;
      // barely moved vertically: treat the release as a tap
      if ((this.rawY - this.rawDownY < 5.0F) && (this.rawY - this.rawDownY > -5.0F)) {
        imgBubble.performClick();
      }
      break;
    case MotionEvent.ACTION_MOVE: 
      updateLayoutPosition();
      break;
    default: 
      break;
    }
    return true;
  }
  
  public final void setParams(WindowManager.LayoutParams params)
  {
    this.params = params;
  }
  
  public final void setWindowManager(WindowManager windowManager)
  {
    this.windowManager = windowManager;
  }
  
  public final void snapToEdge(int x, int y)
  {
    if ((x == -1) && (y == -1))
    {
      this.rawY = ((this.screenHeight - imgBubble.getMeasuredHeight()) / 2);
      this.rawX = 0.0F;
    }
    // The bubble snaps to whichever half the point lies in. With a screen width of 1080 and a
    // bubble width of 120 the limit is 480, so x 700 goes to the right edge (keeping its height)
    // and x 300 goes to x 0 at y.
    if (x > (this.screenWidth - imgBubble.getMeasuredWidth()) / 2)
    {
      this.rawX = this.screenWidth;
      return;
    }
    this.rawY = y;
    this.rawX = 0.0F;
  }
}
