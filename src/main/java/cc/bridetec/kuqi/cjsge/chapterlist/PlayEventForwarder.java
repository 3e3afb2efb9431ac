/*
 * Receives player events and records buffer, duration and position figures in MainPlayController's
 * static fields. Only while AppSettings.isAppActivityOpened is true does it hand UI updates to
 * tasks run on the stored activity's UI thread. The caching happens before that check, so values
 * reported while the screen is closed are still there for createPanel to show later. Position
 * changes also reach the optional sPlayEventListener and reset the bubble cover image.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.bubble.BubbleLayout;
import cc.bridetec.kuqi.cjsge.media.PlayEventListener;
import cc.bridetec.kuqi.cjsge.util.AppSettings;

class PlayEventForwarder implements PlayEventListener {
    @Override
    public void onPlayStateChanged(boolean local) {
        if (AppSettings.isAppActivityOpened) {
            // This is the same message onLoadingChanged(false) sends, queued before the start
            // runnable is posted.
            MainPlayController.uiHandler.sendMessage(
                    MainPlayController.uiHandler.obtainMessage(
                            134217730,
                            false
                    ));
            // runOnUiThread runs the task at once when called on the UI thread, so in that case
            // StopPlayerTask finishes before the message sent above is handled.
            MainPlayController.activity.runOnUiThread(new StopPlayerTask());
        }
    }

    @Override
    public void onPositionChanged(boolean local, final int value) {
        // The outside listener hears position changes even while the activity is closed.
        if (MainPlayController.sPlayEventListener != null) {
            MainPlayController.sPlayEventListener.onPositionChanged(local, value);
        }

        if (AppSettings.isAppActivityOpened) {
            MainPlayController.activity.runOnUiThread(new RefreshTask());
        }

        // This reset runs whether or not the activity is open, and is skipped only when there is
        // no bubble image.
        if (BubbleLayout.getImgBubble() != null) {
            BubbleLayout.getImgBubble().setImageResource(R.mipmap.ic_remote_cover_default);
        }
    }

    @Override
    public void onStatusChanged(boolean local, int bookId, int errorType, int errorCode) {
        if (AppSettings.isAppActivityOpened) {
            MainPlayController.activity.runOnUiThread(new ProgressUpdateTask(local, bookId, errorType, errorCode));
        }
    }

    @Override
    public void onTotalBufferChanged(boolean local, long offset) {
        MainPlayController.mTotalBuffer = offset;
        if (AppSettings.isAppActivityOpened) {
            MainPlayController.activity.runOnUiThread(new OffsetTask(this, offset));
        }
    }

    @Override
    public void onBufferChanged(boolean local, long size) {
        MainPlayController.mBuffer = size;
        if (AppSettings.isAppActivityOpened) {
            MainPlayController.activity.runOnUiThread(new TotalBufferTask(this, size));
        }
    }

    /**
     * 传入媒体总时长
     * @param duration 媒体总时长
     */
    @Override
    public void onDurationChanged(boolean local, long duration) {
        MainPlayController.mDuration = duration;
        if (AppSettings.isAppActivityOpened) {
            MainPlayController.activity.runOnUiThread(new DurationTask(this, duration));
        }
    }

    /**
     * 传入媒体播放位置
     * @param position 媒体播放位置
     */
    @Override
    public void onCurrentPositionChanged(boolean local, long position) {
        MainPlayController.mCurrentPosition = position;
        if (AppSettings.isAppActivityOpened) {
            MainPlayController.activity.runOnUiThread(new PositionTask(this, position));
        }
    }
}
