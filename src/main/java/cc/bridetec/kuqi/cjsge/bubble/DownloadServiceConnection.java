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
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    BubbleLayout.downloadBound = true;
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    BubbleLayout.downloadBound = false;
  }
}
