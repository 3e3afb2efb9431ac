/*
 * Keeps `BubbleLayout`'s play-service binding state in step with the connection callbacks. On
 * connect it stores the binder in the static `playService` and attaches the listeners held in
 * `MainPlayController`. On disconnect it detaches the player-event listener and clears the binder
 * and `playBound`.
 */
package cc.bridetec.kuqi.cjsge.bubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cc.bridetec.kuqi.cjsge.chapterlist.MainPlayController;
import cc.bridetec.kuqi.cjsge.media.PlayServiceBinder;

class PlayServiceConnection
  implements ServiceConnection
{
  final BubbleLayout layout;
  
  PlayServiceConnection(BubbleLayout layout)
  {
    this.layout = layout;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.layout.playBound = true;
    // The binder is stored statically, so every bubble instance shares one play-service handle.
    BubbleLayout.playService = (PlayServiceBinder)binder;
    BubbleLayout.playService.setPlayerEventListener(MainPlayController.mPlayEventListener);
    BubbleLayout.playService.setPlayStateListener(MainPlayController.mOnMediaControlListener);
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    // The null check covers a disconnect that comes without an earlier connect.
    if (BubbleLayout.playService != null) {
      BubbleLayout.playService.clearPlayerEventListener();
    }
    BubbleLayout.playService = null;
    this.layout.playBound = false;
  }
}
