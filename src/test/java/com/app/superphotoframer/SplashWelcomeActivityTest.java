/*
 * Checks that the splash screen starts MainActivity and finishes on a timer, by moving the paused
 * main looper to just before and just after that moment.
 */
package com.app.superphotoframer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.app.superphotoframer.activity.MainActivity;
import com.app.superphotoframer.activity.SplashWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashWelcomeActivityTest {

    @Test
    public void opensTheMainScreenAfterItsDelayAndFinishes() {
        long created = SystemClock.uptimeMillis();
        SplashWelcomeActivity splash = Robolectric.buildActivity(SplashWelcomeActivity.class).setup().get();
        // created is read before setup, so idling to created+1647 stops one millisecond short of
        // the switch; the next single millisecond must start MainActivity.
        ShadowLooper.idleMainLooper(created + 1647 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
