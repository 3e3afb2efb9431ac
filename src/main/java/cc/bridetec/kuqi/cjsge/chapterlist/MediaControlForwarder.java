/*
 * Turns events from the listener that createPanel gives the seek-bar panel into work for the play
 * screen. Play-state and loading changes become messages on MainPlayController.uiHandler, and
 * seeks become a broadcast sent through the stored activity.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;

import cc.bridetec.kuqi.cjsge.media.MediaControlListener;

class MediaControlForwarder implements MediaControlListener {

    @Override
    public void onPlayStateChanged(boolean playing) {
        // 通知 uiHandler 播放状态变化
        if (playing) {
            // Both branches send the same message code with the boolean boxed as the message obj,
            // so the handler has to read obj to tell playing from not playing.
            MainPlayController.uiHandler.sendMessage(
                    MainPlayController.uiHandler.obtainMessage(
                            134217729,
                            true));
        } else {
            MainPlayController.uiHandler.sendMessage(
                    MainPlayController.uiHandler.obtainMessage(
                            134217729,
                            false));
        }
    }

    @Override
    public void onSeek(boolean local, int progress) {
        // The seek is not applied here. It takes effect only in a receiver registered for this
        // action, which gets local and pos as extras.
        Intent intent = new Intent("kw.mingxi.seek");
        intent.putExtra("local", local);
        intent.putExtra("pos", progress);
        MainPlayController.activity.sendBroadcast(intent);
    }

    @Override
    public void onLoadingChanged(boolean start) {
        // 通知 uiHandler 拖动状态变化
        if (start) {
            MainPlayController.uiHandler.sendMessage(
                    MainPlayController.uiHandler.obtainMessage(
                            134217730,
                            true
                    ));
        } else {
            MainPlayController.uiHandler.sendMessage(
                    MainPlayController.uiHandler.obtainMessage(
                            134217730,
                            false
                    ));
        }
    }
}
