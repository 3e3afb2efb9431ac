package cc.bridetec.kuqi.cjsge.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the share screen's counter at the characters left of the 140 a status may have.
 */
class SearchTextWatcher implements TextWatcher {
    final SinaShareFragment screen;

    SearchTextWatcher(SinaShareFragment screen) {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        screen.countText.setText(String.valueOf(140 - s.length()));
    }
}
