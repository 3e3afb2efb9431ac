/*
 * Shows the music stream volume as a bar inside the main screen's volume container, and hides the
 * container two seconds after the last change.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The volume level bar in the main screen's volume container, shown for two seconds after each
 * change.
 */
public class VolumeView extends ProgressBar implements Runnable {
    /** The container, numeric id 0x7f0800e7. */
    private static final int CONTAINER = 2131230951;
    private final View container;

    public VolumeView(Activity activity, AudioManager audioManager) {
        super(activity, null, android.R.attr.progressBarStyleHorizontal);
        // The bar's maximum is the stream's top volume, so show takes a level in the same steps.
        setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        container = activity.findViewById(CONTAINER);
        ((ViewGroup) container).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show(int level) {
        setProgress(level);
        container.setVisibility(View.VISIBLE);
        // Cancelling the pending hide first restarts the two seconds, so repeated changes keep the
        // bar up.
        removeCallbacks(this);
        postDelayed(this, 2000);
    }

    @Override
    public void run() {
        container.setVisibility(View.GONE);
    }
}
