package com.lorrefen.life.consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.galnera.ui.HomeActivity;
import com.galnera.ui.SplashActivity;
import com.galnera.ui.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, as README says: the launcher SplashActivity with the stub server up and a network fix in
 * Beijing, followed as Android would to the home tab; prints the screen that shows and its texts, and
 * saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.locate(39.9289, 116.4164, "北京市", "北京市", "东城区");
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        TabHostActivity tabs = (TabHostActivity) Host.follow(splash);
        Activity home = Host.currentTab((TabHost) tabs.findViewById(R.id.tabhost));
        Host.settle(1500);
        String texts = Host.texts(home);
        System.out.println("Screen: " + home.getClass().getSimpleName() + "\n" + texts);
        assertTrue(home instanceof HomeActivity);
        save(home.getWindow().getDecorView(), "target/start.png");
    }

    private static void save(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
