package com.melletix.k9;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.melletix.k9.activity.setup.DatabaseHelper;

import stubs.ApiStub;

/**
 * Starts the API stand-in once per JVM and points k9.api.url at it, before K9 reads it. Each test
 * class signs in as a user of its own, since the stand-in keeps what was posted.
 */
public final class TestApi {
    public static final String PASSWORD = "secret";
    private static ApiStub stub;

    public static synchronized void start() throws Exception {
        if (System.getProperty("k9.api.url") == null) {
            stub = ApiStub.start(0, "alice:secret", "bob:secret", "carol:secret", "dave:secret",
                    "erin:secret", "frank:secret", "grace:secret", "heidi:secret", "ivan:secret",
                    "judy:secret", "ken:secret", "lara:secret", "mike:secret", "nora:secret", "oscar:secret",
                    "pia:secret", "quinn:secret", "ruth:secret", "sam:secret");
            System.setProperty("k9.api.url", stub.baseUrl());
        }
    }

    /** Keeps the credentials where the sign-in keeps them. */
    public static void signIn(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("File", Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("password", password).commit();
    }

    /** Runs work on the app's store, created and opened as the screens open it. */
    public static void inStore(Consumer<DatabaseHelper> work) throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        helper.openDataBase();
        work.accept(helper);
        helper.close();
    }

    /** Sends a request as the user straight to the stand-in; returns the status code. */
    public static int send(String method, String user, String path, String xml) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("k9.api.url") + user + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", basic(user));
        if (xml != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection.getResponseCode();
    }

    private static String basic(String user) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
    }

    /** The user's items at path as the stand-in serves them, every page joined. */
    public static String get(String user, String path) throws Exception {
        StringBuilder all = new StringBuilder();
        String next = System.getProperty("k9.api.url") + user + "/" + path;
        while (next != null) {
            HttpURLConnection connection = (HttpURLConnection) new URL(next).openConnection();
            connection.setRequestProperty("Authorization", basic(user));
            String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            all.append(page);
            int rel = page.indexOf("rel=\"next\"");
            int href = page.lastIndexOf("href=\"", rel) + 6;
            next = rel < 0 ? null : page.substring(href, page.indexOf('"', href));
        }
        return all.toString();
    }

    /** Swipes the list's row at position sideways, as a finger does, and answers OK to the question. */
    public static void swipeAndConfirm(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, list.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where the screens' threads post their results, until done holds and
     * none of their threads is left running.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean working = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(thread -> thread.getClass().getName().startsWith("com.melletix.k9."));
            shadowOf(Looper.getMainLooper()).idle();
            if (!working && done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }
}
