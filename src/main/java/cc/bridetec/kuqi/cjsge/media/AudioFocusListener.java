/*
 * Forwards audio-focus changes to the PlayService's play-state listener so the UI reflects the
 * real player state. It does not pause or resume playback itself; it only reports state when both
 * the controller and the listener are set.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.media.AudioManager;

import cc.bridetec.kuqi.cjsge.util.Logger;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final PlayService service;

    AudioFocusListener(PlayService s) {
        service = s;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.info("PlayService", "焦点状态改变state change : " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Logger.info("PlayService", "gain focus.");
                // On any kind of gain, playback is reported as active whenever the controller is
                // not paused.
                if (service.controller != null && service.playStateListener != null) {
                    service.playStateListener.onPlayStateChanged(!service.controller.isPaused());
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // On a permanent or transient loss, the controller's current isPlaying() value is
                // reported.
                if (service.controller != null && service.playStateListener != null) {
                    service.playStateListener.onPlayStateChanged(service.controller.isPlaying());
                }
                break;
            // A loss that allows ducking changes nothing, and nothing is reported.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            default:
                Logger.info("PlayService", "unknow audio focus change");
        }
    }
}
