/*
 * Builds the activity that the launch intent points to and sets it up, then screenshots it. It
 * runs the paused main looper for 3.6 seconds of virtual time so that any start the first screen
 * has posted can fire. It then builds whatever activity that screen queued and screenshots it as
 * well. Each screenshot first idles the looper, then draws the window's decor view into a bitmap
 * and writes it out as a PNG named after the activity's class.
 */
package com.melneria.photogifmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's start on Robolectric: opens the launcher activity as the launcher does, lets the splash
 * pass, opens the screen it started, and saves a screenshot of each under target/screens.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // This is the launcher entry from the manifest; if the package had none this would be null
        // and activityClass would fail on getComponent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        screenshot(splash);
        // Delayed tasks posted within the next 3600 ms of looper time run now; if the first screen
        // starts nothing in that window, next is null and the second build fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        screenshot(Robolectric.buildActivity(activityClass(next), next).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is loaded by name from the intent's component; the cast is unchecked
            // because Class.forName yields Class<?>.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    private static void screenshot(Activity activity) throws IOException {
        // Pending layout and posts run first; a decor view that was never measured has zero size,
        // and createBitmap rejects a zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // The folder is relative to the working directory; the result of mkdirs is ignored, so an
        // existing folder is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
