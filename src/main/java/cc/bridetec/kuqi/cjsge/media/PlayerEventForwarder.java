/*
 * PlayService.onCreate hands an instance to the controller through setPlayEventListener. Each
 * callback re-reads service.playerEventListener, so a listener attached or cleared through
 * PlayServiceBinder affects the very next event. Every method passes its arguments on unchanged,
 * and onStatusChanged is the only one that adds behaviour.
 */
package cc.bridetec.kuqi.cjsge.media;

import cc.bridetec.kuqi.cjsge.util.ToastUtil;

/**
 * Relays player events to the listener set through PlayServiceBinder. Events arriving before one
 * is set are lost.
 */
class PlayerEventForwarder implements PlayEventListener {

    final PlayService service;

    PlayerEventForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onPlayStateChanged(boolean start) {
        if (service.playerEventListener != null)
            service.playerEventListener.onPlayStateChanged(start);
    }

    @Override
    public void onPositionChanged(boolean online, int value) {
        if (service.playerEventListener != null)
            service.playerEventListener.onPositionChanged(online, value);
    }

    @Override
    public void onStatusChanged(boolean online, int bookId, int errorType, int errorCode) {

        // When errorType is 2, a network-failure toast is shown before forwarding, even if no
        // listener is attached.
        if(errorType==2){
            ToastUtil.show("网络连接失败");
        }
        // The status is still forwarded after the toast, with the same errorType and errorCode.
        if (service.playerEventListener != null)
            service.playerEventListener.onStatusChanged(online, bookId, errorType, errorCode);
    }

    @Override
    public void onTotalBufferChanged(boolean online, long fileLength) {
        if (service.playerEventListener != null)
            service.playerEventListener.onTotalBufferChanged(online, fileLength);
    }

    @Override
    public void onBufferChanged(boolean online, long bufferedLength) {
        if (service.playerEventListener != null)
            service.playerEventListener.onBufferChanged(online, bufferedLength);
    }

    @Override
    public void onDurationChanged(boolean online, long duration) {
        if (service.playerEventListener != null)
            service.playerEventListener.onDurationChanged(online, duration);
    }

    @Override
    public void onCurrentPositionChanged(boolean online, long position) {
        // Position here is a long, while onPositionChanged carries an int value.
        if (service.playerEventListener != null)
            service.playerEventListener.onCurrentPositionChanged(online, position);
    }

}
