package cc.bridetec.kuqi.cjsge.media;

/**
 * Relays player state to the listener set through PlayServiceBinder. With no listener, events are
 * dropped.
 */
class PlayStateForwarder implements ProgressListener {

    final PlayService service;

    PlayStateForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onPlayStateChanged(boolean newState) {
        if (service.playStateListener != null)
            service.playStateListener.onPlayStateChanged(newState);
    }

    /**
     * Progress events stop here and are not forwarded.
     */
    @Override
    public void onProgressChanged(boolean savedPlayer, int earlyquit_count) {
    }

    @Override
    public void onSeekChanged(boolean newMode) {
        if (service.playStateListener != null)
            service.playStateListener.onSeekChanged(newMode);
    }
}
