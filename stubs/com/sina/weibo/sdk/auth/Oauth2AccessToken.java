package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK's access token, which is not served here. */
public class Oauth2AccessToken {
    private final String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    /** The access token string. */
    public String getToken() {
        return token;
    }
}
