/*
 * Handles headset plug broadcasts unless the sp_headphone_pause preference (default true) is off.
 * Unplugging pauses playback if the service's controller is playing. Plugging in registers the
 * media-button receiver on the service and with AudioManager. PlayService registers this receiver
 * for HEADSET_PLUG in onCreate and unregisters it in onDestroy.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

class HeadsetPlugReceiver extends BroadcastReceiver {

    final PlayService service;

    HeadsetPlugReceiver(PlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!PrefUtil.getBoolean("sp_headphone_pause", true))
            return;

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
            // 检测耳机插入
            int state = intent.getIntExtra("state", 4);
            // 拔出耳机
            if (state == 0){
                if (service.controller != null && service.controller.isPlaying()) {
                    service.controller.togglePause();
                }
            } else if (state == 1){
                // 插入耳机
                Logger.debug("MediaButtonReceiver","耳机插入");
                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                // With the highest priority, this receiver is offered ordered media-button
                // broadcasts before others, where MediaBtnReceiver can abort them.
                filter.setPriority(Integer.MAX_VALUE);
                filter.addAction(Intent.ACTION_MEDIA_BUTTON);
                service.registerReceiver(InitiateFragmentActivity.mediaBtnReceiver, filter);
                MediaBtnReceiver.registerMediaButton(App.getContext(), true);
            }
        }
    }
}
