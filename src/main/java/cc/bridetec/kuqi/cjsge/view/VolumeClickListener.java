/*
 * Click listener for the volume button bound in onCreate. It logs a ClickVolBtnEvent, creates the
 * activity's shared AudioManager if no key press has set it yet, and shows the volume view at the
 * current level of stream 3.
 */
package cc.bridetec.kuqi.cjsge.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;

class VolumeClickListener implements View.OnClickListener {
    final InitiateFragmentActivity activity;

    VolumeClickListener(InitiateFragmentActivity initiateFragmentActivity) {
        this.activity = initiateFragmentActivity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logEvent("ClickVolBtnEvent");
        if (InitiateFragmentActivity.audioManager == null) {
            InitiateFragmentActivity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        activity.showVolume(InitiateFragmentActivity.audioManager.getStreamVolume(3));
    }
}
