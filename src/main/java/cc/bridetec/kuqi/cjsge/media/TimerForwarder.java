/*
 * Ties pre-caching to the player's lifecycle: pre-caching starts when the controller prepares and
 * is reset when it releases. Both are skipped while preCacheController is null.
 */
package cc.bridetec.kuqi.cjsge.media;

class TimerForwarder implements ControlListener {

    final PlayService service;

    TimerForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onRelease() {
        if (service.preCacheController != null)
            service.preCacheController.reset();
    }

    @Override
    public void onPrepare() {
        if (service.preCacheController != null)
            service.preCacheController.start();
    }
}
