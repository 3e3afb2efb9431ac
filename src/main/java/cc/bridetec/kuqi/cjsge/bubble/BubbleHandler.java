/*
 * Drives the bubble's visibility from a self-repeating message, so the bubble is visible only
 * while a launcher is in front.
 */
package cc.bridetec.kuqi.cjsge.bubble;

import android.os.Handler;
import android.os.Message;

import cc.bridetec.kuqi.cjsge.util.PrefUtil;

class BubbleHandler
  extends Handler
{
  final BubbleService service;
  
  BubbleHandler(BubbleService paramBubbleService)
  {
    this.service = paramBubbleService;
  }
  
  // Shows the bubble only while a home screen is in front, checking again every second
  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 100011: 
      // If the preference is off, nothing is rescheduled and the loop ends until a new 100011
      // message is sent.
      if (PrefUtil.getBoolean("sp_buble_control", true))
      {
        BubbleService.inForeground = this.service.isHomeForeground();
        // Visibility is changed only on a state change (0 is visible, 8 is gone), using
        // `bubbleShown` to avoid repeated calls.
        if ((BubbleService.inForeground) && (!BubbleService.bubbleShown))
        {
          BubbleService.bubbleShown = true;
          BubbleService.bubbleLayout.setVisibility(0);
        }
        else if (!BubbleService.inForeground)
        {
          BubbleService.bubbleShown = false;
          BubbleService.bubbleLayout.setVisibility(8);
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
