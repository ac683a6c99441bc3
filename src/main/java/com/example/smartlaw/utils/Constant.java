/*
 * Preference key names under which RxHttpHelper stores the access token, refresh token and token
 * date.
 */
package com.example.smartlaw.utils;

public interface Constant {
    /**
     * 用户token
     */
    String ACCESS_TOKEN = "access_token" ;

    /**
     * 用户RefreshToken
     */
    String REFRESH_TOKEN = "refresh_token" ;

    /**
     * 用户TokenDate
     */
    String TOKEN_DATE="token_date";
}
