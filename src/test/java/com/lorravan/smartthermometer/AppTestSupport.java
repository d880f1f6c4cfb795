package com.lorravan.smartthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorravan.smartthermometer.database.TemperatureDatabase;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shared steps of the screen tests. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Each test gets a new database, so the helper that the app keeps is dropped. */
    static void resetDatabase() {
        ReflectionHelpers.setStaticField(TemperatureDatabase.class, "instance", null);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent that the activity started last, checked to be of the expected class. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
