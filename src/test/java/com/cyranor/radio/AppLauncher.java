package com.cyranor.radio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's host (not a test of the default run): starts stubs/server, launches the
 * app's LoaderActivity on Robolectric, lets the main looper run until the streaming screen is up,
 * prints what it shows and saves a PNG of it to target/screen-&lt;phone|tablet&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppHost {

    @Test
    public void phone() throws Exception {
        show("phone");
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-large-land")
    public void tablet() throws Exception {
        show("tablet");
    }

    private void show(String name) throws Exception {
        // Native graphics look up their Java classes once, on first use: this thread does it, and
        // not one of the app's image threads.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        Activity screen = openStreamingScreen();
        run(70);
        System.out.println("Menu: " + CCFMApplication.getMenuItemList().size() + " items");
        for (com.cyranor.radio.businesslayer.MenuItem item : CCFMApplication.getMenuItemList()) {
            System.out.println("  " + item.getText());
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Now playing: " + CCFMApplication.getCurrentTitle());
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
