/*
 * Starts the local API stub, launches the Accounts activity, prints every shown non-empty text in
 * its window and saves a 480 × 800 PNG of that window under target. Native graphics mode makes
 * drawing produce real pixels, so the image shows what the layout renders. collect and savePng are
 * static, so other tests can call them.
 */
package com.melletix.k9;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melletix.k9.activity.Accounts;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the launcher activity against the API stand-in, prints the texts on screen
 * and saves a PNG of the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Must run before the activity is built, since it sets k9.api.url for the app to read.
        TestApi.start();
        System.out.println("API stand-in: " + System.getProperty("k9.api.url"));
        Activity activity = Robolectric.buildActivity(Accounts.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(window, texts);
        System.out.println("On screen:" + texts);
        // Passes only if the PNG file has at least one byte.
        assertTrue(savePng(window, "start").length() > 0);
    }

    static void collect(View view, StringBuilder texts) {
        // isShown also drops text hidden by any ancestor.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the view into target/NAME.png. */
    public static File savePng(View view, String name) throws Exception {
        // A fixed size overrides whatever Robolectric gave the window, so every image is 480 ×
        // 800.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist, or
        // FileOutputStream throws.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
        return file;
    }
}
