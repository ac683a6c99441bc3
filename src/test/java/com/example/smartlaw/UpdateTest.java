/*
 * Robolectric tests of the start-up update flow: the storage prompt, the version check behind a
 * loading dialog, the update dialog, the APK download and the install intent. release writes a
 * folder holding a 300000-byte apk, a version and an update log, then serves it with
 * UpdateApiServer. proxyTo sets the JVM proxy properties, which OkHttp's default proxy selector
 * reads, so the app's plain-HTTP requests reach that server. finish undoes each test's prompts,
 * server and proxy.
 */
package com.example.smartlaw;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.smartlaw.utils.FileUtils;
import com.example.smartlaw.utils.StringUtil;
import com.example.smartlaw.view.dialog.SuperDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import lawsite.UpdateApiServer;

/** The storage prompt, the version check and the update dialog with its download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Prompt results are compared to this list with equals, so the app must ask for both
     * permissions in this order.
     */
    private static final List<String> STORAGE = Arrays.asList(
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private File release;
    private Activity activity;

    @After
    public void finish() throws InterruptedException {
        // Open prompts are answered first because AndPermission serves one request at a time,
        // across tests too.
        StartApp.allowOpenPrompts();
        if (server != null) server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The update API's stand-in, with a release of that version, reached through the proxy settings. */
    private void release(String version) throws Exception {
        release = folder.newFolder();
        // 300000 / 1024 = 292.97, which the dialog shows truncated as 292KB; zero bytes make no
        // valid APK.
        Files.write(new File(release, "smartlaw.apk").toPath(), new byte[300000]);
        Files.write(new File(release, "version").toPath(), version.getBytes(UTF_8));
        Files.write(new File(release, "update-log").toPath(), "修复已知问题".getBytes(UTF_8));
        proxyTo(UpdateApiServer.start(0, release));
    }

    private void proxyTo(HttpServer httpServer) {
        server = httpServer;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpServer.getAddress().getPort()));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 100 ms run; after 100 runs, about ten seconds, the
        // next failed check fails the test with timed out.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            StartApp.run(100);
        }
    }

    private static List<String> prompt(boolean allow) throws InterruptedException {
        // A one-element array carries the polled answer out of the lambda, which can capture only
        // effectively final locals.
        List<String>[] asked = new List[1];
        // answerPrompt consumes started activities and gives null until one is a permission
        // bridge, so this waits for the next prompt.
        await(() -> (asked[0] = StartApp.answerPrompt(allow)) != null);
        return asked[0];
    }

    /** Starts the app, allows storage and waits for the version check to end. */
    private void startAllowed() throws Exception {
        activity = StartApp.launch();
        assertEquals(STORAGE, prompt(true));
        // The check is over once the loading dialog has been shown and closed again.
        await(() -> loadingDialog() != null && !loadingDialog().isShowing());
    }

    private static Dialog loadingDialog() {
        // getShownDialogs keeps closed dialogs too, so the loading dialog, known by its R.id.msg
        // view, is still found after it closes.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.msg) != null) return dialog;
        }
        return null;
    }

    private Dialog updateDialog() {
        // The update dialog lives in a SuperDialog fragment; null means none is attached.
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SuperDialog) return ((SuperDialog) fragment).getDialog();
        }
        return null;
    }

    /** Starts the app against a newer release and gives its update dialog. */
    private Dialog newReleaseDialog() throws Exception {
        release("1.1");
        startAllowed();
        await(() -> updateDialog() != null && updateDialog().isShowing());
        return updateDialog();
    }

    private String text(int id) {
        return ((TextView) updateDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void allowedStorageRunsTheVersionCheckOnce() throws Exception {
        release("1.1");
        startAllowed();
        // With both permissions granted, the app's next request asks for nothing.
        assertTrue(prompt(true).isEmpty());
        StartApp.run(1000);
        int checks = 0;
        // A HashSet counts a dialog shown twice only once, so one loading dialog means one version
        // check.
        for (Dialog dialog : new HashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.findViewById(R.id.msg) != null) checks++;
        }
        assertEquals(1, checks);
    }

    @Test
    public void deniedStorageIsAskedAgainOnlyUntilDeniedForGood() throws Exception {
        release("1.1");
        activity = StartApp.launch();
        // Each of two denials brings a prompt; after that no prompt comes and no check starts.
        // Robolectric leaves shouldShowRequestPermissionRationale false here until it is set
        // below, the state Android uses for a denial that should not be asked again.
        assertEquals(STORAGE, prompt(false));
        assertEquals(STORAGE, prompt(false));
        StartApp.run(1000);
        assertNull(StartApp.answerPrompt(false));
        assertNull(loadingDialog());
        // With the rationale flag true for both permissions, a new launch keeps asking: each of
        // three denials brings another prompt.
        for (String permission : STORAGE) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        StartApp.launch();
        for (int i = 0; i < 3; i++) assertEquals(STORAGE, prompt(false));
    }

    @Test
    public void newerReleaseShowsTheUpdateDialogAfterTheLoadingDialog() throws Exception {
        Dialog dialog = newReleaseDialog();
        assertEquals("版本检查中...", ((TextView) loadingDialog().findViewById(R.id.msg)).getText().toString());
        // The title puts a V before the served version 1.1.
        assertEquals("发现新版本V1.1", text(R.id.tv_version_title));
        assertEquals("修复已知问题", text(R.id.tv_version_detail));
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_pb).getVisibility());
    }

    @Test
    public void isNewVersionComparesEachPart() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        // The first argument is newer when, after a leading v or V, its dot-separated parts are
        // numerically higher: 1.10 beats 1.9 since 10 > 9, and 1.0.1 beats 1.0, but 1 does not
        // beat 1.0.
        assertTrue(home.isNewVersion("1.0.1", "1.0"));
        assertTrue(home.isNewVersion("V1.10", "1.9"));
        assertTrue(home.isNewVersion("2", "1.9"));
        assertFalse(home.isNewVersion("1.0", "v1.0"));
        assertFalse(home.isNewVersion("1", "1.0"));
        assertFalse(home.isNewVersion("0.9.9", "1.0"));
        try {
            // An AssertionError is not a RuntimeException, so the catch lets it fail the test if
            // nothing is thrown.
            home.isNewVersion(null, "1.0");
            throw new AssertionError("a null version must fail");
        } catch (RuntimeException e) {
            assertEquals("版本号不能为空", e.getMessage());
        }
    }

    @Test
    public void printSizeKeepsTheHundredthsOfAMegabyte() {
        assertEquals("1.50MB", StringUtil.getPrintSize(1536 * 1024));
    }

    @Test
    public void olderReleaseShowsNoDialog() throws Exception {
        // 0.9 is not newer than the app's version, so no update dialog appears.
        release("0.9");
        startAllowed();
        StartApp.run(500);
        assertNull(updateDialog());
    }

    @Test
    public void anotherCodeShowsNoDialog() throws Exception {
        // Every request gets code 1 with version 2.0, and this newer version still brings no
        // dialog under that code.
        HttpServer answer = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        answer.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"1\",\"data\":{\"version\":\"2.0\"}}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answer.start();
        proxyTo(answer);
        startAllowed();
        StartApp.run(500);
        assertNull(updateDialog());
    }

    @Test
    public void failedCheckShowsItsMessage() throws Exception {
        release("1.1");
        // With the proxy's port closed, the check fails to connect and OkHttp's error message is
        // toasted.
        server.stop(0);
        startAllowed();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertNull(updateDialog());
    }

    @Test
    public void ensureDownloadsAndDeletesAnApkNotSignedAsThisApp() throws Exception {
        Dialog dialog = newReleaseDialog();
        assertTrue(StartApp.tap("确定"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_pb).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_version_ensure).getVisibility());
        // The dialog closes when the download ends. The size reads downloaded/292KB, and the
        // zero-filled file is rejected: it is deleted, an error toast shows and the progress bar
        // hides.
        await(() -> !dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_apk_size)).getText().toString().endsWith("/292KB"));
        assertEquals("下载出错，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getCacheDir(), "smartlaw.apk").exists());
        assertEquals(View.GONE, dialog.findViewById(R.id.pb_version_update).getVisibility());
    }

    @Test
    public void failedDownloadShowsTheErrorToast() throws Exception {
        Dialog dialog = newReleaseDialog();
        // Removing the served apk makes the download itself fail, and the progress bar then stays
        // visible, unlike in the test above.
        new File(release, "smartlaw.apk").delete();
        StartApp.tap("确定");
        await(() -> !dialog.isShowing());
        assertEquals("下载出错，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb_version_update).getVisibility());
    }

    @Test
    public void cancelClosesTheDialog() throws Exception {
        Dialog dialog = newReleaseDialog();
        assertTrue(StartApp.tap("取消"));
        StartApp.run(100);
        assertFalse(dialog.isShowing());
        assertNull(updateDialog());
    }

    @Test
    public void installApkOpensTheInstallerOnTheApksContentUri() {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smartlaw.apk");
        FileUtils.installAPK(apk.getPath(), RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        // A content URI under the app's file-provider authority, which the installer can read
        // through the grant flag.
        assertEquals("com.example.smartlaw.file.path.share", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
