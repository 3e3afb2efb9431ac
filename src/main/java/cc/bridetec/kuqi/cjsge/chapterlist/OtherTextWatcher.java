package cc.bridetec.kuqi.cjsge.chapterlist;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Ticks the error report's "other" box once something is typed into its text field.
 */
class OtherTextWatcher implements TextWatcher {
    final PlayingPanel panel;

    OtherTextWatcher(PlayingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            panel.otherCheck.setChecked(true);
        }
    }
}
