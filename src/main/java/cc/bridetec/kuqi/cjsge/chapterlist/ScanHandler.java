/*
 * Receives ScanCallback's codes on the thread whose Looper it was built with, and hides the
 * scanning overlay for each code. Code 0 also pops the opened browser fragments, code 2 swaps the
 * list for the empty view, and code 1 only hides the overlay.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.util.AppSettings;

class ScanHandler extends Handler {
    final FileBrowserController owner;

    ScanHandler(FileBrowserController filebrowsercontroller) {
        this.owner = filebrowsercontroller;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            owner.activity.findViewById(R.id.scan_loading).setVisibility(View.GONE);
            FragmentManager mFrag = owner.activity.getSupportFragmentManager();
            if (mFrag.getBackStackEntryCount() > 0) {
                // Pop every opened browser level at once after a finished scan
                try {
                    // Pops from the entry SUB_FILE_COUNT below the top, inclusive. For example,
                    // with 6 entries and a count of 3 it pops index 3 and everything above it. A
                    // count larger than the stack gives an invalid index, and that exception is
                    // printed.
                    mFrag.popBackStack(mFrag.getBackStackEntryAt(
                                    mFrag.getBackStackEntryCount() - AppSettings.SUB_FILE_COUNT).getId(),
                            1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

        case 1:
            owner.activity.findViewById(R.id.scan_loading).setVisibility(View.GONE);
            break;

        case 2:
            owner.activity.findViewById(R.id.scan_loading).setVisibility(View.GONE);
            owner.rootView.findViewById(R.id.browser_empty)
                    .setVisibility(View.VISIBLE);
            owner.rootView.findViewById(R.id.browser_list)
                    .setVisibility(View.GONE);
            break;
        }
    }
}
