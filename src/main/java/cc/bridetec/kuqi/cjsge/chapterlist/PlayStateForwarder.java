/*
 * Relays open and close events to MainPlayController.sPlayStateListener. The field is read on each
 * call, so setting or clearing it applies from the next event, and with no listener set, events
 * are dropped.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.StateListener;

class PlayStateForwarder implements StateListener {

    @Override
    public void onOpen() {
        if (MainPlayController.sPlayStateListener != null) {
            MainPlayController.sPlayStateListener.onOpen();
        }
    }

    @Override
    public void onClose() {
        if (MainPlayController.sPlayStateListener != null) {
            MainPlayController.sPlayStateListener.onClose();
        }
    }
}
