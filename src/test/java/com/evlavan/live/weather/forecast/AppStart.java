package com.evlavan.live.weather.forecast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The README's start command (not part of the normal test run):
 *     mvn -q test -Dtest=AppStart
 * Starts the app as Android does, under Robolectric, with the local server of stubs/server: the
 * Application, then the launcher SettingActivity, which opens the home screen. The app's own
 * timers run (the splash waits up to 8 s) while the server's answers arrive. Then it prints the
 * texts the screen shows and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    @Test
    public void start() throws IOException {
        MainActivity home = AppTestSupport.startApp();
        AppTestSupport.runFor(1000);

        View screen = home.getWindow().getDecorView();
        System.out.println("== Screen: " + home.getClass().getSimpleName());
        for (String text : AppTestSupport.shownTexts(screen)) {
            System.out.println("  " + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("== Dialog");
                for (String text : AppTestSupport.shownTexts(dialog.getWindow().getDecorView())) {
                    System.out.println("  " + text);
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", "app-start.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + file.getAbsolutePath()
                + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
