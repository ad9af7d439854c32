/*
 * Starts the test server, then builds the activity named by the manifest's launch intent through
 * Robolectric. After waiting for its first dialog, it lets the main looper settle. It then draws
 * the window onto a bitmap, with any showing dialog centred over a dim layer, and saves the result
 * as a PNG.
 */
package com.elrivia.starry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: launches the app from its manifest's launcher intent against the API stand-in
 * server, lets it settle and writes what it shows to target/launch.png. Run it with
 * {@code mvn test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TestSupport.server();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // waitFor runs the main looper until some dialog exists and throws after ten seconds.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The pause lets background replies arrive, and the idle call then runs whatever they
        // posted to the main thread.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out window still gets a
        // 1×1 bitmap.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white fill makes transparent parts of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // 0x99000000 is black at alpha 0x99, roughly 60%, dimming the screen behind the
            // dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            // The offsets centre the dialog: a 1080-pixel-wide window and a 900-pixel-wide dialog
            // give a left offset of 90.
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Launched " + launcher.getName() + "; screen written to " + out.getAbsolutePath());
    }
}
