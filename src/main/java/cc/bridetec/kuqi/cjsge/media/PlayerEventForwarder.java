package cc.bridetec.kuqi.cjsge.media;

import cc.bridetec.kuqi.cjsge.util.ToastUtil;

/**
 * Relays download events to the listener set through PlayServiceBinder. Events arriving before one
 * is set are lost.
 */
class PlayerEventForwarder implements DownloadListener {

    final PlayService service;

    PlayerEventForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onDownloadState(boolean newState) {
        if (service.playerEventListener != null)
            service.playerEventListener.onDownloadState(newState);
    }

    @Override
    public void onDownloadCount(boolean savedPlayer, int earlyquit_count) {
        if (service.playerEventListener != null)
            service.playerEventListener.onDownloadCount(savedPlayer, earlyquit_count);
    }

    @Override
    public void onDownloadRange(boolean ready, int prev, int current, int next) {

        // When current is 2, a network-failure toast is shown before forwarding, even if no
        // listener is attached.
        if(current==2){
            ToastUtil.show("网络连接失败");
        }
        if (service.playerEventListener != null)
            service.playerEventListener.onDownloadRange(ready, prev, current, next);
    }

    @Override
    public void onDownloadOffset(boolean ready, long offset) {
        if (service.playerEventListener != null)
            service.playerEventListener.onDownloadOffset(ready, offset);
    }

    @Override
    public void onDownloadSize(boolean ready, long size) {
        if (service.playerEventListener != null)
            service.playerEventListener.onDownloadSize(ready, size);
    }

    @Override
    public void onDownloadProgress(boolean ready, long progress) {
        if (service.playerEventListener != null)
            service.playerEventListener.onDownloadProgress(ready, progress);
    }

    @Override
    public void onDownloadDone(boolean ready, long done) {
        if (service.playerEventListener != null)
            service.playerEventListener.onDownloadDone(ready, done);
    }

}
