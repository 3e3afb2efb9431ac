package com.sina.weibo.sdk.a;

/** Stand-in for the Weibo SDK's exception, which is not served here. */
public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
