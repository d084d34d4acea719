/*
 * Renders the app's first real screen to a PNG from the command line. main runs the Capture test
 * through JUnitCore and passes the output path in a system property. The test starts the server
 * and marks the guide as seen, then builds LauncherActivity and follows its started intent into
 * TabHostActivity. It draws that window's decor view into a bitmap, and the process exits with 1
 * if the test failed.
 */
package com.selberix.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.LauncherActivity;
import com.selberix.seller.util.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs LauncherActivity under Robolectric (native graphics) with the shop server
 * replacement running, follows it to the screen it opens, and writes that screen to a PNG.
 * Usage: Screenshot [out.png]
 */
public final class Screenshot {

    public static void main(String[] args) {
        // Set before the run so Capture can read it in the same JVM; without an argument the file
        // goes under target.
        System.setProperty("screenshot.out", args.length > 0 ? args[0] : "target/screenshot.png");
        Result result = new JUnitCore().run(Capture.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * At xhdpi one dp is two pixels, so the 360 by 640 dp screen is 720 by 1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Capture {
        @Test
        public void capture() throws Exception {
            AppTestSupport.startServer();
            // a later launch: the guide was seen on the first one
            SessionManager.getInstance();
            SessionManager.prefs.saveBoolean("KEY_ISINITED", true);

            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Advances the main looper's clock by three seconds so posted and delayed work on the
            // launcher runs before its started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity shown = launcher;
            // With no started intent the launcher itself is captured.
            if (next != null) {
                shown = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
            }
            // let the Discover tab's requests come back
            final long until = System.currentTimeMillis() + 4000;
            // Four seconds stays under waitFor's ten-second limit.
            AppTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return System.currentTimeMillis() > until;
                }
            });
            // getAbsoluteFile gives a bare file name a parent directory, so getParentFile below is
            // not null.
            File out = new File(System.getProperty("screenshot.out")).getAbsoluteFile();
            writePng(shown.getWindow().getDecorView(), out);
        }

        private static void writePng(View root, File out) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("wrote " + out + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
    }
}
