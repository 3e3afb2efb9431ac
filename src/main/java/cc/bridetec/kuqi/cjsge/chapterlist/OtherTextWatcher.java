package cc.bridetec.kuqi.cjsge.chapterlist;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;

/**
 * Ticks the error report's "other" box once something is typed into its text field.
 */
public class OtherTextWatcher implements TextWatcher {
    final CheckBox otherCheck;

    public OtherTextWatcher(CheckBox otherCheck) {
        this.otherCheck = otherCheck;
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
            otherCheck.setChecked(true);
        }
    }
}
