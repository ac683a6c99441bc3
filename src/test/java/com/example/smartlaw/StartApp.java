package com.example.smartlaw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The app's start: launches it under Robolectric as Android would (the manifest's application, then its
 * launcher activity) and prints what the screen shows. It plays the host only: the storage prompt is
 * answered Allow (-Dpermission=deny: Deny), the update dialog's 确定 is tapped (-Dupdate=cancel: 取消).
 * Run by the README's start command; not part of the test suite. Its host helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Toast count newToast has already reported. It is static, so it carries across calls in one
     * JVM.
     */
    private static int toastsSeen;

    @Test
    public void start() throws Exception {
        // Any value but deny allows; any value but cancel taps 确定.
        boolean allow = !"deny".equals(System.getProperty("permission"));
        String answer = "cancel".equals(System.getProperty("update")) ? "取消" : "确定";
        Activity activity = launch();
        String shown = "";
        boolean tapped = false;
        // Runs until five seconds pass with no screen change and no prompt.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5000) {
            run(100);
            List<String> asked = answerPrompt(allow);
            if (asked != null && !asked.isEmpty()) {
                System.out.println("[prompt] " + asked + " -> " + (allow ? "Allow" : "Deny"));
            }
            String screen = screen(activity);
            String toast = newToast();
            if (toast != null) screen += "\n[toast] " + toast;
            // A prompt counts as activity even when it asked nothing, and restarts the quiet
            // period.
            if (!screen.equals(shown) || asked != null) {
                quietSince = System.currentTimeMillis();
                if (!screen.equals(shown)) System.out.println(screen);
                // The toast line is cut off, so the same screen without a new toast does not count
                // as a change.
                shown = screen.replaceAll("\n\\[toast].*", "");
            }
            // Tried every round until some dialog shows the text, then taps only once.
            if (!tapped && tap(answer)) {
                tapped = true;
                System.out.println("[tap] " + answer);
            }
        }
    }

    /** Starts the application and its launcher activity, as Android does. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent Android itself would use, so the manifest decides which activity
        // starts.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets the main thread and the services run, and background threads for that long too. */
    public static void run(long millis) throws InterruptedException {
        // Steps of 50 ms advance the looper's clock and real time together, so background threads
        // can finish work the looper then picks up. 30 ms runs one step; 120 runs three.
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Robolectric does not run started services; each one is built and started here, at
            // most one per step.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                try {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Answers a permission request, if the app made one: the person is asked for those not yet granted
     * (given back; none shows no prompt). Null without a request.
     */
    public static List<String> answerPrompt(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Only an activity whose class ends in BridgeActivity is treated as a prompt. Any other
        // started activity is taken off the queue and dropped.
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().endsWith("BridgeActivity")) {
            return null;
        }
        Activity prompt;
        try {
            prompt = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        List<String> asked = new ArrayList<>();
        // Entries start at 0, PERMISSION_GRANTED, so granted and allowed permissions need no
        // write.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Only the permissions not yet granted are asked, as the system prompt would.
            if (app.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                asked.add(permissions[i]);
                if (allow) {
                    shadowOf(app).grantPermissions(permissions[i]);
                } else {
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
        }
        // Answered even when nothing was asked, so the requester always gets its result.
        prompt.onRequestPermissionsResult(request.requestCode, permissions, results);
        return asked;
    }

    /** Allows the permission requests still open: AndPermission takes one at a time, across tests too. */
    public static void allowOpenPrompts() throws InterruptedException {
        // Stops after one quiet second. Each answered prompt restarts it, since the next request
        // opens only after one is answered.
        for (long quiet = 0; quiet < 1000; quiet += 100) {
            run(100);
            if (answerPrompt(true) != null) quiet = 0;
        }
    }

    /** What the screen shows: the page in the WebView and the dialogs over it. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[screen]");
        describe(activity.getWindow().getDecorView(), out);
        // LinkedHashSet drops dialogs listed twice and keeps the order they were shown in.
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                out.append("\n[dialog]");
                describe(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    /** The toast shown since the last call, or null. */
    public static String newToast() {
        // Counted, not compared by text, so the same message shown twice still counts as new.
        if (ShadowToast.shownToastCount() == toastsSeen) return null;
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A person's tap on the shown dialog's view that reads text; false when none shows it. */
    public static boolean tap(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (view != null) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // Hidden views and all their children are skipped.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals matches any CharSequence, such as a Spanned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) out.append(" page ").append(shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        // Indeterminate bars have no progress to report and are left out.
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            out.append(" | ").append(((ProgressBar) view).getProgress()).append('%');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
