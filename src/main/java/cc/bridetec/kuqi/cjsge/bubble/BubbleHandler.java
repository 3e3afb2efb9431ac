/*
 * Drives the bubble's visibility from a self-repeating message, so the bubble is visible only
 * while a launcher is in front.
 */
package cc.bridetec.kuqi.cjsge.bubble;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.bridetec.kuqi.cjsge.util.PrefUtil;

class BubbleHandler
  extends Handler
{
  final BubbleService service;
  
  BubbleHandler(BubbleService service)
  {
    this.service = service;
  }
  
  // Shows the bubble only while a home screen is in front, checking again every second
  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 100011: 
      // If the preference is off, nothing is rescheduled and the loop ends until a new 100011
      // message is sent.
      if (PrefUtil.getBoolean("sp_buble_control", true))
      {
        BubbleService.inForeground = this.service.isHomeForeground();
        // Visibility is changed only on a state change (VISIBLE or GONE), using
        // `bubbleShown` to avoid repeated calls.
        if ((BubbleService.inForeground) && (!BubbleService.bubbleShown))
        {
          BubbleService.bubbleShown = true;
          BubbleService.bubbleLayout.setVisibility(View.VISIBLE);
        }
        else if (!BubbleService.inForeground)
        {
          BubbleService.bubbleShown = false;
          BubbleService.bubbleLayout.setVisibility(View.GONE);
        }
        // The next check is queued only from inside this branch, about one second later.
        this.service.handler.sendEmptyMessageDelayed(100011, 1000L);
      }
      break;
    default: 
      break;
    }
  }
}
