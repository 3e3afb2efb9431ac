/*
 * Pauses playback when a call rings or goes off-hook, and resumes it when the phone returns to
 * idle, then reports the result to the service's play-state listener. It reads the controller and
 * playStateListener fields of the PlayService it was built with. PlayService registers it with
 * TelephonyManager in onCreate and unregisters it in onDestroy.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.bridetec.kuqi.cjsge.util.Logger;

class CallStateListener extends PhoneStateListener {

    final PlayService service;

    CallStateListener(PlayService service) {
        super();
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Logger.trace("PlayService",
                "onCallStateChanged: " + state);

        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (service.controller == null || service.playStateListener == null)
                    return;
                // The result of resumeIfPaused is negated before it is passed on. Nothing is
                // reported, and nothing is resumed, while either the controller or the listener is
                // null.
                service.playStateListener.onPlayStateChanged(!service.controller.resumeIfPaused());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (service.controller == null || service.playStateListener == null)
                    return;
                service.playStateListener.onPlayStateChanged(service.controller.pauseIfPlaying());
                break;
        }
    }
}
