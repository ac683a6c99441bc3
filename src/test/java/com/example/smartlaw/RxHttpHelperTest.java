/*
 * Tests RxHttpHelper's token storage and the OkHttp client it configures at start, against a JDK
 * HttpServer on a loopback port. serve starts the server and keeps the latest request's headers in
 * received, and stopServer stops it after each test with no delay. A token kept in
 * RxHttpManager.sAccessToken is read before the persisted one.
 */
package com.example.smartlaw;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.example.smartlaw.http.RxHttpHelper;
import com.jallenia.rxhttp_helper.RxHttpManager;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import rxhttp.wrapper.param.RxHttp;

/** The token store, the request headers and the 401 answer, on the client the app sets up. */
@RunWith(RobolectricTestRunner.class)
public class RxHttpHelperTest {
    private HttpServer server;
    private Headers received;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** A local server answering every request with that status and the JSON string "ok". */
    private String serve(int status) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestHeaders();
            // The body is a JSON string literal, so asClass(String.class) yields ok without the
            // quotes.
            byte[] body = "\"ok\"".getBytes(UTF_8);
            // A positive length makes the JDK server send a Content-Length rather than a chunked
            // body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void tokensAreKeptAndTheOneInMemoryWins() {
        RxHttpManager.sAccessToken = null;
        // With nothing in memory or stored, the result is an empty string.
        assertEquals("", RxHttpHelper.getAuthorization());
        // An expiry 48 hours ahead keeps shouldRefreshToken false, while one hour ahead, in the
        // next test, makes it true.
        RxHttpHelper.setAuthorization("access", "refresh", System.currentTimeMillis() + 48 * 60 * 60 * 1000L);
        // Clearing the memory copy makes getAuthorization read the stored token.
        RxHttpManager.sAccessToken = null;
        assertEquals("access", RxHttpHelper.getAuthorization());
        assertEquals("refresh", RxHttpHelper.getRefreshToken());
        assertFalse(RxHttpHelper.shouldRefreshToken());
        RxHttpHelper.setAuthorization("renewed");
        RxHttpManager.sAccessToken = "in memory";
        assertEquals("in memory", RxHttpHelper.getAuthorization());
        RxHttpManager.sAccessToken = null;
        assertEquals("renewed", RxHttpHelper.getAuthorization());
    }

    @Test
    public void tokenDateWithinADayNeedsARefresh() {
        RxHttpHelper.setAuthorization("access", "refresh", System.currentTimeMillis() + 60 * 60 * 1000L);
        assertTrue(RxHttpHelper.shouldRefreshToken());
    }

    @Test
    public void requestsCarryTheAppHeaders() throws IOException {
        RxHttpHelper.setAuthorization("token");
        // blockingFirst waits for the answer, so received holds this request's headers when the
        // asserts run.
        assertEquals("ok", RxHttp.postJson(serve(200)).asClass(String.class).blockingFirst());
        assertEquals("token", received.getFirst("Authorization"));
        assertTrue(received.getFirst("Content-Type").startsWith("application/json;"));
        assertEquals("1.0", received.getFirst("App-Version"));
        assertEquals(Build.MODEL, received.getFirst("Device-Mode"));
        assertEquals(Build.BRAND, received.getFirst("Device-Brand"));
        assertEquals("Android", received.getFirst("Device-os"));
    }

    @Test
    public void a401AnswerCancelsTheCall() throws IOException {
        // The 401 ends the call with an IOException saying Canceled, OkHttp's message for a
        // canceled call, instead of delivering the body; awaitDone bounds the wait to ten seconds.
        RxHttp.postJson(serve(401)).asClass(String.class).test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> e instanceof IOException && "Canceled".equals(e.getMessage()));
    }
}
