package com.cyranor.radio;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyranor.radio.coca_cola.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (not a test of the default run): starts stubs/server, launches the
 * app's LoaderActivity on Robolectric, lets the main looper run until the streaming screen is up,
 * prints what it shows and saves a PNG of it to target/screen-&lt;phone|tablet&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void phone() throws Exception {
        launch("phone");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tablet() throws Exception {
        launch("tablet");
    }

    private void launch(String name) throws Exception {
        StubServer.start();
        ActivityController<LoaderActivity> loader = AppHost.start(LoaderActivity.class, null);
        if (loader.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            loader.recreate(); // a device applies the requested orientation by recreating the activity
        }
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            AppHost.run(1);
        }
        System.out.println("Menu: " + CCFMApplication.getMenuItemList().size() + " items");
        for (com.cyranor.radio.businesslayer.MenuItem item : CCFMApplication.getMenuItemList()) {
            System.out.println("  " + item.getText());
        }
        Activity screen = AppHost.startNext();
        AppHost.run(100);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen " + screen.getClass().getSimpleName() + " shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
