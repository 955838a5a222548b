package com.zalverel;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the server stand-in, then the launcher activity under Robolectric, the app going
 * through its own screens until its home screen is up; prints that screen's texts and writes its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone screen of 1080 x 1920 pixels, the screenshot's size
public class StartApp {
    @AfterClass
    public static void stop() {
        AppHost.stopServer();
    }

    @Test
    public void start() throws Exception {
        AppHost.server();
        AppHost host = new AppHost();
        host.launchApp(null);
        Activity home = host.runUntil(a -> a.getClass().getSimpleName().equals("HomepageActivity")
                && AppHost.texts(a.getWindow().getDecorView()).size() > 3, 30000);
        host.settle(3000);
        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png")).getAbsoluteFile();
        AppHost.screenshot(home, png.getPath());
        System.out.println("Activity on top: " + home.getClass().getName());
        for (String text : AppHost.texts(home.getWindow().getDecorView())) System.out.println("  " + text);
        System.out.println("Screenshot: " + png);
    }
}
