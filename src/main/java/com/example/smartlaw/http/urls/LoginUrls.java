/*
 * Holds one absolute endpoint address as an implicitly public static final interface constant.
 */
package com.example.smartlaw.http.urls;

public interface LoginUrls {
    String getLatestRelease = "http://www.legalapp.example/api/app/";
}
