package cc.bridetec.kuqi.cjsge.media;

/**
 * Ties PreCacheController to the player: reset on release, start on prepare. Nothing happens
 * before the timer exists.
 */
class TimerForwarder implements ControlListener {

    final PlayService service;

    TimerForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onRelease() {
        if (service.playbackTimer != null)
            service.playbackTimer.reset();
    }

    @Override
    public void onPrepare() {
        if (service.playbackTimer != null)
            service.playbackTimer.play2();
    }
}
