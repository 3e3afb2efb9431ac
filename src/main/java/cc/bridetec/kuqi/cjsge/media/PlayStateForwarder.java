/*
 * Relays play-state and loading changes from PlayController to whatever listener the service holds
 * at that moment, and drops them when there is none. The field is read on every call, so attaching
 * or clearing a listener takes effect at once.
 */
package cc.bridetec.kuqi.cjsge.media;

class PlayStateForwarder implements MediaControlListener {

    final PlayService service;

    PlayStateForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onPlayStateChanged(boolean paused) {
        if (service.playStateListener != null)
            service.playStateListener.onPlayStateChanged(paused);
    }

    /**
     * Seek requests stop here and are not forwarded.
     */
    @Override
    public void onSeek(boolean local, int position) {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (service.playStateListener != null)
            service.playStateListener.onLoadingChanged(loading);
    }
}
