/*
 * Checks the splash screen's timed hand-off. After 3.6 s of looper time it opens the welcome
 * screen, and when it is left early with back and destroyed it opens nothing, even once the delay
 * has passed.
 */
package com.melneria.photogifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensWelcomeAfterItsDelay() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Moves the paused looper clock 3600 ms, past the splash delay, running whatever falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, next).setup();
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        splash.get().onBackPressed();
        // The delay runs out only after the splash has been destroyed.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
