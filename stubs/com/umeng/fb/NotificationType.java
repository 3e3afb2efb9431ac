package com.umeng.fb;

/** Stand-in for Umeng feedback's reply notification kinds, which are not served here. */
public enum NotificationType {
    AlertDialog
}
