/*
 * Holds the four TextViews of one recent-list row, so a recycled row skips findViewById.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.TextView;

class LocalRecentViewHolder {
    TextView number;
    TextView name;
    TextView fileCount;
    TextView size;
    
    LocalRecentViewHolder() {
        super();
    }
}
