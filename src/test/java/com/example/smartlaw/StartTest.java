/*
 * Checks one launch as Android would do it: the launcher activity is HomeActivity, its WebView
 * loaded the site's start page with JavaScript on, and MyApplication gave itself to RxHttpManager
 * as its context.
 */
package com.example.smartlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jallenia.rxhttp_helper.RxHttpManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheSiteWithJavaScriptAndSetsUpRequests() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof HomeActivity);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://www.lawsite.example/wap/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(MyApplication.instance, RxHttpManager.mContext);
        // Answers the storage prompt this launch raised, since AndPermission serves one request at
        // a time, across tests too.
        StartApp.allowOpenPrompts();
    }
}
