package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the now-playing screen's sleep labels when a sleep setting changes
 * (cn.zenrevik.sleep_set).
 */
class SleepReceiver extends BroadcastReceiver {
    final PlayingPanel panel;

    SleepReceiver(PlayingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        panel.refreshSleepViews();
    }
}
