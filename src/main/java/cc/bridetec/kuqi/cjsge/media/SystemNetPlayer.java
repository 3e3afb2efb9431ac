/*
 * Wraps android.media.MediaPlayer as a BasePlayer for local paths or URLs. play() prepares
 * synchronously and moves through numeric states (0 after reset, 2 prepared, 3 paused or not
 * started, 4 playing, 5 completed), calling the BasePlayer listeners along the way. MediaPlayer
 * callbacks for completion and error are routed through this object. release() nulls the player,
 * and most accessors then fall back to default values.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.media.MediaPlayer;

import cc.bridetec.kuqi.cjsge.util.Logger;

/**
 * 使用系统自带播放器
 */

public class SystemNetPlayer extends BasePlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private BufferingChangeListener bufferingListener = null;
    private MediaPlayer player;
    private String sourcePath;
    /**
     * onPrepared acts only while this is true. play() clears it because it runs the prepared steps
     * itself after a blocking prepare().
     */
    private boolean pendingStart;
    /**
     * Last exception caught in play(), returned by getError(). It is not cleared by later
     * successful calls.
     */
    private Exception error;

    /**
     * Registers this object for completion and error events.
     */
    public SystemNetPlayer() {
        super();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Returns true when preparing (and starting, with autoplay on) succeeds. On failure, the
     * exception is kept in error and false is returned with state left at 0.
     */
    public synchronized boolean play(String path) {
        Logger.debug("SystemNetPlayer", "play " + path);
        sourcePath = path;
        // setDataSource needs MediaPlayer in its idle state, which reset() restores. It also turns
        // autoplay back on, so play() always starts playback.
        reset();
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        pendingStart = false;

        try {
            player.setDataSource(path);
            player.prepare();
            // preparedListener sees state 2 before playback starts.
            setState(2);
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }

            if (autoPlay) {
                player.start();
                Logger.warn("PLAY_ERROR_TEST", "开始播放");
                setState(4);

                if (startListener != null) {
                    // The start listener always receives offset 0 and total 1.
                    startListener.onStart(this, 0, 1);
                }
            } else {
                setState(3);
            }

            return true;
        } catch (Exception e) {
            error = e;
        }

        return false;
    }

    @Override
    public void reset() {
        player.reset();
        setState(0);
        // Any earlier setAutoPlay(false) is lost on each reset.
        setAutoPlay(true);
    }

    /**
     * Restarts sourcePath through play() and only then seeks, so the seek is applied to an already
     * started player.
     */
    public void playFrom(int whereto) {
        try {
            play(sourcePath);
            if (player != null) {
                try {
                    Logger.debug("starttime", "3whereto" + whereto);
                    player.seekTo(whereto);
                } catch (IllegalStateException e) {
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int whereto) {
        try {
            if (player != null) {
                try {
                    player.seekTo(whereto);
                } catch (IllegalStateException e) {
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 after release() or when MediaPlayer throws.
     */
    @Override
    public int getDuration() {
        try {
            if (player != null) {
                return player.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public final boolean isPlaying() {
        try {
            if (player != null) {
                return player.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public Exception getError() {
        return error;
    }

    /**
     * Only a playing player is paused, and the state becomes 3. Otherwise nothing happens.
     */
    public synchronized void pause() {
        Logger.debug("SystemNetPlayer", "pause");
        Logger.warn("PLAY_ERROR_TEST", "pause");
        if (isPlaying()) {
            try {
                player.pause();
                setState(3);
            } catch (IllegalStateException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Only acts when BasePlayer reports a paused state. It restarts MediaPlayer and sets state 4.
     */
    public synchronized void resume() {
        Logger.debug("SystemNetPlayer", "resume");

        if (isPaused()) {
            try {
                player.start();
                setState(4);
            } catch (IllegalStateException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * After this, isPlaying, getDuration and seekTo return defaults through their null checks.
     */
    public void release() {
        player.release();
        player = null;
        setState(0);
    }

    //MediaPlayer.OnBufferingUpdateListener
    @Override
    public final void onBufferingUpdate(MediaPlayer p, int percent) {
        Logger.debug("SystemNetPlayer", "func:onBufferingUpdate  percent: " + percent + "  isPlaying:" + isPlaying());
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    //MediaPlayer.OnCompletionListener
    @Override
    public final void onCompletion(MediaPlayer p) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingChanged(true);
        }

        // State 5 is set before completionListener runs, so the listener observes the completed
        // state.
        setState(5);
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    //MediaPlayer.OnErrorListener
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug("SystemNetPlayer", "onError, what:" + what + " extra:" + extra);
        // Codes -38, 100 and Integer.MIN_VALUE are dropped. Any other code is forwarded unless
        // what is -1 and extra is 0. For example, (1, -1004) and (1, 0) reach errorListener, while
        // (-1, 0) does not.
        if (what == -38 || what == 100 || what == Integer.MIN_VALUE) {
            // 这些错误码不上报
        } else if (what == 1 && (extra == -1004 || extra == Integer.MIN_VALUE)) {
            if (errorListener != null) {
                errorListener.onError(this, what, extra);
            }
        } else if (what != -1 || extra != 0) {
            Logger.debug("SystemNetPlayer", "tell another");
            if (errorListener != null) {
                errorListener.onError(this, what, extra);
            }
        }

        // Returning true tells MediaPlayer the error is handled, so it does not call onCompletion
        // afterwards.
        return true;
    }

    //MediaPlayer.OnPreparedListener
    @Override
    public final void onPrepared(MediaPlayer p) {
        Logger.debug("SystemNetPlayer", "onPrepared");
        // Mirrors the prepared and start steps of play() and also notifies the seek listener. A
        // failed start is reported to errorListener as what 1, extra 0.
        if (pendingStart) {
            setState(2);
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }

            try {
                if (autoPlay) {
                    player.start();
                    setState(4);
                    if (startListener != null) {
                        startListener.onStart(this, 0, 1);
                    }
                } else {
                    setState(3);
                }

                if (seekListener != null) {
                    seekListener.onSeek(this);
                }
            } catch (Exception e) {
                Logger.info("SystemNetPlayer", "play failed!");
                Logger.error(e);
                if (errorListener != null) {
                    errorListener.onError(this, 1, 0);
                }
            }
        }
    }
}
