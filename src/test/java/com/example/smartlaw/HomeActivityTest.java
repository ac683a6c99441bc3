/*
 * Robolectric tests of HomeActivity's link handling and back key. Each test launches the app the
 * way Android does and answers the storage prompt that the launch raises, which also consumes the
 * intents of started activities. It then resets the toast records, so later checks see only what
 * the test itself triggers. open asks the WebView's installed client directly, as a page
 * navigation would, and back sends a back key-down to the activity.
 */
package com.example.smartlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Payment links and the back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Activity activity;
    private WebView webView;

    @Before
    public void launch() throws Exception {
        activity = StartApp.launch();
        webView = activity.findViewById(R.id.webview);
        StartApp.allowOpenPrompts();
        ShadowToast.reset();
    }

    private boolean open(String url) {
        // A true result means the activity handled the link itself and the WebView does not load
        // it.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void paymentLinkOpensThePaymentApp() {
        String url = "alipays://platformapi/startApp?appId=20000067";
        assertTrue(open(url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void paymentLinkWithoutPaymentAppShowsAToast() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent,
        // standing for a phone without the payment app. The link is then left unhandled and a
        // toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(open("weixin://wap/pay?prepayid=1"));
        assertEquals("未检测到客户端，请安装后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherLinksStayInTheWebView() {
        assertFalse(open("http://www.lawsite.example/wap/news"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackAPage() {
        // Two history entries give the WebView a page to go back to.
        shadowOf(webView).pushEntryToHistory("http://www.lawsite.example/wap/");
        shadowOf(webView).pushEntryToHistory("http://www.lawsite.example/wap/news");
        assertTrue(back());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheFirstPageClosesOnlyOnASecondPressWithinTwoSeconds() {
        // The first press only shows the exit toast. Running 2100 ms on the main looper passes the
        // two-second window, so the next press counts as a first press again and toasts; only a
        // press right after that one finishes the activity.
        assertTrue(back());
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(back());
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(back());
        assertTrue(activity.isFinishing());
    }
}
