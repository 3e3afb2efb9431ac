/*
 * Refreshes the existing seek-bar panel when playback starts. On stop it builds a fresh panel from
 * the cached values, then initialises it a second time.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayerListener;

class PlayerUiCallback implements PlayerListener {

    @Override
    public void onStart() {
        MainPlayController.refreshPanel();
    }

    @Override
    public void onStop() {
        MainPlayController.createPanel();
        MainPlayController.refreshPanel();
    }
}
