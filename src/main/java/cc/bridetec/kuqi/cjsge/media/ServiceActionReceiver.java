/*
 * Carries out the broadcasts PlayService registers it for. kw.mingxi.* actions drive the
 * controller, and removal or unmounting of storage restarts playback and resets pre-caching. Play,
 * previous and next share one sequence: stop the chapter controller, restart the controller, reset
 * the pre-cache, then start the chapter. All three do nothing while PlaybackState.mChapterList is
 * null or empty. Play also requests audio focus before starting.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ServiceUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class ServiceActionReceiver extends BroadcastReceiver {

    final PlayService service;

    ServiceActionReceiver(PlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        
        // Exit does not return. After stopSelf, the action still runs through the checks below,
        // and none of them match it.
        if (action.equals("kw.mingxi.exit")) {
            Logger.trace("PlayService", "网络播放 收到停止服务");
            service.stopSelf();
            ServiceUtil.getInstance(service).setExited(true);
        }

        Logger.trace("PlayService", "收到播放服务广播：" + action);

        if (action.equals(Intent.ACTION_MEDIA_REMOVED) ||
                action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
                action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

            // Unlike the play branches, storage loss calls showChapterView and starts nothing new.
            service.showChapterView();
            service.controller.restartPlayback();
            service.preCacheController.reset();
        } else if (action.equals("kw.mingxi.play")) {
            Logger.debug("PLAY_ERROR_TEST", "接受到播放广播");
            if (PlaybackState.mChapterList != null && PlaybackState.mChapterList.size() != 0) {
                service.stopPreviousSong();
                service.controller.restartPlayback();
                service.preCacheController.reset();

                // Focus is requested after the reset and before play. A refusal is only logged, so
                // playback starts either way.
                service.requestAudioFocus();

                service.controller.play();
            }
        } else if (action.equals("kw.mingxi.prev")) {
            Logger.info("hello", "网络 播放 服务 收到 (上一首)");
            if (PlaybackState.mChapterList != null && PlaybackState.mChapterList.size() != 0) {
                // Example: with five chapters, mIndex 0 refuses previous and mIndex 4 refuses
                // next. mIndex 3 moves on in both directions.
                if (PlaybackState.mIndex == 0) {
                    //播放列表第一首
                    ToastUtil.show(Constants.TIP_PLAYING_FIRST);
                } else {
                    service.stopPreviousSong();
                    service.controller.restartPlayback();
                    service.preCacheController.reset();

                    service.controller.playPrevious();
                }
            }
        } else if (action.equals("kw.mingxi.next")) {
            Logger.info("hello", "网络 播放 服务 收到 (下一首)");
            if (PlaybackState.mChapterList != null && PlaybackState.mChapterList.size() != 0) {
                if (PlaybackState.mIndex == PlaybackState.mChapterList.size() - 1) {
                    //播放列表最后一首
                    ToastUtil.show(Constants.TIP_PLAYING_END);
                } else {
                    service.stopPreviousSong();
                    service.controller.restartPlayback();
                    service.preCacheController.reset();

                    service.controller.playNext();
                }
            }
        } else if (action.equals("kw.mingxi.pause")) {
            service.controller.togglePause();
        } else if (action.equals("kw.mingxi.seek")) {
            // A missing pos extra defaults to -1 and is ignored, like any negative value. Zero is
            // accepted.
            int pos = intent.getIntExtra("pos", -1);
            if (pos >= 0) {
                service.controller.seekTo(pos);
            }
        }
    }
}
