package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the now-playing screen's sleep labels when a sleep setting changes
 * (cn.zenrevik.sleep_set).
 */
public class SleepReceiver extends BroadcastReceiver {
    final Runnable refresh;

    public SleepReceiver(Runnable refresh) {
        this.refresh = refresh;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh.run();
    }
}
