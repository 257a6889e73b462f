/*
 * Runs as a JUnit test but only prints and renders. It installs AndroidKeyStoreStandIn, then fills
 * in and saves server 0 on the settings screen. It then shares one small cached file with the
 * share screen. For each screen, show advances a second of main-looper time, prints the text of
 * every visible TextView in the window, and draws the window into a PNG under target/start. Native
 * graphics mode lets the drawing produce real pixels.
 */
package net.ixvarix.myshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Start example, not a test (README): starts the launcher screen (settings), enters and saves a
 * server, then starts the share screen with one shared image; prints what each shows and writes
 * target/start/settings.png and target/start/share.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((TextView) settings.serverViews[0].urlInput).setText("http://127.0.0.1:8080");
        ((TextView) settings.serverViews[0].usernameInput).setText("user");
        ((TextView) settings.serverViews[0].passwordInput).setText("secret");
        // The server is saved before the share screen is built, so that screen starts with a
        // configured server.
        settings.saveButton.performClick();
        show("settings", settings);

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        share.setClass(RuntimeEnvironment.getApplication(), MyShareTagActivity.class);
        show("share", Robolectric.buildActivity(MyShareTagActivity.class, share).setup().get());
    }

    private static void show(String name, Activity activity) throws Exception {
        // Lets the fields' hint animations finish before the screen is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        // Math.max keeps both sizes at least 1, because Bitmap.createBitmap rejects a zero width
        // or height.
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        // Measures exactly to the window size and lays out again, so the drawing uses those
        // bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        // The target path is relative to the working directory; its folder is created if missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   written " + png);
    }

    private static void print(View view) {
        // Returning here skips a hidden view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so blank fields print no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
