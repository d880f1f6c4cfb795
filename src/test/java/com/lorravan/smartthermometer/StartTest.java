/*
 * Checks under Robolectric that the splash screen hands off to the home screen on a timer, using
 * idle to move time forward. The launch must come after 1100 ms and by 1300 ms. It must not happen
 * once the splash is left, and across a pause and resume it must happen exactly once.
 */
package com.lorravan.smartthermometer;

import static com.lorravan.smartthermometer.AppTestSupport.idle;
import static com.lorravan.smartthermometer.AppTestSupport.started;
import static com.lorravan.smartthermometer.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bootShowsSplashThenOpensHomeScreen() {
        BootActivity boot = Robolectric.setupActivity(BootActivity.class);
        idle(1100);
        assertNull(shadowOf(boot).getNextStartedActivity());

        idle(200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(boot, MainActivity.class))
                .setup().get();
        // The home screen's title confirms that the started intent opens the temperature screen.
        assertEquals(main.getString(R.string.title_detect_temp), text(main, R.id.tview_title));
    }

    @Test
    public void splashLeftOrPausedOpensTheHomeScreenOnlyOnce() {
        ActivityController<BootActivity> left = Robolectric.buildActivity(BootActivity.class).setup();
        // Leaving and destroying the splash before the delay ends cancels the launch.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(1300);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        ActivityController<BootActivity> paused = Robolectric.buildActivity(BootActivity.class).setup();
        idle(600);
        // A pause and resume mid-wait must not queue a second launch; only one MainActivity start
        // is found.
        paused.pause().resume();
        idle(1300);
        started(paused.get(), MainActivity.class);
        assertNull(shadowOf(paused.get()).getNextStartedActivity());
    }
}
