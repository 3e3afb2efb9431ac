package cc.bridetec.kuqi.cjsge.chapterlist;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Checks the custom minutes as they are typed, so a leading 0, a non-digit or 24 hours and over
 * are refused at once with the controller's tips.
 */
class SleepTimeTextWatcher implements TextWatcher {
    final SleepTimeController controller;

    SleepTimeTextWatcher(SleepTimeController controller) {
        this.controller = controller;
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
            controller.parseCustomMinutes();
        }
    }
}
