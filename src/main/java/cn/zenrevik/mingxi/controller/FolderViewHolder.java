/*
 * Keeps a folder row's name and check box, so a recycled row skips findViewById.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.CheckBox;
import android.widget.TextView;

class FolderViewHolder {
    TextView name;
    CheckBox check;
    
    FolderViewHolder() {
        super();
    }
}
