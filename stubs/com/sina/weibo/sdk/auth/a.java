package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK's access token, which is not served here. */
public class a {
    private final String token;

    public a(String token) {
        this.token = token;
    }

    /** The access token string. */
    public String c() {
        return token;
    }
}
