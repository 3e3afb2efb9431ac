/*
 * Mirrors the download service's connection state into the static `BubbleLayout.downloadBound`,
 * which `bindDownloadService` checks to avoid binding twice.
 */
package cc.bridetec.kuqi.cjsge.bubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DownloadServiceConnection
  implements ServiceConnection
{
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    BubbleLayout.downloadBound = true;
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    BubbleLayout.downloadBound = false;
  }
}
