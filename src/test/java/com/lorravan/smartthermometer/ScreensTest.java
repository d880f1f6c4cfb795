/*
 * Walks the screens that need no thermometer, namely home, about, instructions and the error
 * screen, and checks where each link leads. It also opens every screen and dialog once in plain
 * mode and once in colour mode. Taps go through click, which also runs the main looper, and each
 * expected move is checked with started. back sends a Back key press straight to onKeyDown and
 * returns whether the screen handled it. assertMode looks for the colour-mode background on a view
 * or any of its parents, and assertScreen applies that check to a screen's root layout. tearDown
 * disconnects so no connection outlasts a test.
 */
package com.lorravan.smartthermometer;

import static com.lorravan.smartthermometer.AppTestSupport.click;
import static com.lorravan.smartthermometer.AppTestSupport.idle;
import static com.lorravan.smartthermometer.AppTestSupport.started;
import static com.lorravan.smartthermometer.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorravan.smartthermometer.database.TemperatureRecord;
import com.lorravan.smartthermometer.database.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        AppTestSupport.resetDatabase();
    }

    @After
    public void tearDown() {
        MainApp.getInstance().disconnect();
    }

    private static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int imageOf(Activity activity) {
        ImageView photo = activity.findViewById(R.id.iview_inst_photo);
        // Returns 0 when no picture is shown; otherwise returns the resource id the drawable was
        // created from.
        return photo.getDrawable() == null ? 0 : shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeScreenOpensEachScreenAndBackTwiceCloses() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[][] targets = {{R.id.aboutButton, R.id.aboutTextView}, {R.id.queryButton, R.id.queryTextView},
                {R.id.settingButton, R.id.settingTextView}};
        Class<?>[] screens = {AboutActivity.class, UserListActivity.class, SettingActivity.class};
        for (int i = 0; i < targets.length; i++) {
            for (int id : targets[i]) {
                // The button and its label open the same screen; the query pair leads to the user
                // list.
                click(main, id);
                started(main, screens[i].asSubclass(Activity.class));
            }
        }

        main = Robolectric.setupActivity(MainActivity.class);
        // The menu key opens settings.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        started(main, SettingActivity.class);

        main = Robolectric.setupActivity(MainActivity.class);
        // The first Back only arms the exit and shows the confirm toast.
        assertTrue(back(main));
        assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2.1 s the exit is no longer armed, so this Back arms it again instead of closing.
        // The next Back comes 1 s later, inside the window, and finishes the screen.
        idle(2100);
        back(main);
        assertFalse("the exit is armed for 2 s only", main.isFinishing());
        idle(1000);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndLeadsOn() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("1.0", text(about, R.id.versionTextView));

        for (int id : new int[]{R.id.homeButton, R.id.homeTextView}) {
            click(about, id);
            started(about, MainActivity.class);
        }
        // Back is handled and leads home.
        assertTrue(back(about));
        started(about, MainActivity.class);
        for (int id : new int[]{R.id.instructionButton, R.id.instructionTextView}) {
            click(about, id);
            started(about, InstructionActivity.class);
        }
        // The website button starts a view intent for a web page.
        click(about, R.id.websiteButton);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.thermo-maker.example/index.php", web.getDataString());
    }

    @Test
    public void instructionsPageThroughAndFlipPictures() {
        InstructionActivity inst = Robolectric.setupActivity(InstructionActivity.class);
        // Page 1 alternates guide_1 and guide_2 every second; page 2 does the same with guide_3
        // and guide_4.
        assertEquals(inst.getString(R.string.instruction_page_1), text(inst, R.id.tview_inst_explain));
        assertEquals(R.drawable.guide_1, imageOf(inst));
        idle(1000);
        assertEquals(R.drawable.guide_2, imageOf(inst));
        idle(1000);
        assertEquals(R.drawable.guide_1, imageOf(inst));

        click(inst, R.id.nextPageButton);
        assertEquals(inst.getString(R.string.instruction_page_2), text(inst, R.id.tview_inst_explain));
        assertEquals(R.drawable.guide_3, imageOf(inst));
        idle(1000);
        assertEquals(R.drawable.guide_4, imageOf(inst));

        // The label advances like the button. Page 3 shows its explanation layout and no picture,
        // and paging past it leads to the about screen.
        click(inst, R.id.nextPageTextView);
        assertEquals(inst.getString(R.string.instruction_page_3), text(inst, R.id.tview_inst_explain));
        assertEquals(View.VISIBLE, inst.findViewById(R.id.rlayout_inst_explain_3).getVisibility());
        assertEquals(0, imageOf(inst));
        click(inst, R.id.nextPageButton);
        started(inst, AboutActivity.class);

        inst = Robolectric.setupActivity(InstructionActivity.class);
        // From page 1, the previous label, Back and the home button each leave the instructions.
        click(inst, R.id.previousPageTextView);
        started(inst, AboutActivity.class);
        inst = Robolectric.setupActivity(InstructionActivity.class);
        assertTrue(back(inst));
        started(inst, AboutActivity.class);
        click(inst, R.id.homeButton);
        started(inst, MainActivity.class);

        // opened from the error screen: paging past either end returns there
        Intent fromError = new Intent(MainApp.getAppContext(), InstructionActivity.class)
                .putExtra("KEY_BUNDLE_InstructionPage", 3);
        // The page extra opens page 3 directly and makes paging past either end return to the
        // error screen.
        inst = Robolectric.buildActivity(InstructionActivity.class, fromError).setup().get();
        assertEquals(inst.getString(R.string.instruction_page_3), text(inst, R.id.tview_inst_explain));
        click(inst, R.id.nextPageButton);
        started(inst, MeasureErrorActivity.class);
        inst = Robolectric.buildActivity(InstructionActivity.class, fromError).setup().get();
        // From page 3, two previous taps reach page 1 and the third pages past the start.
        for (int i = 0; i < 3; i++) {
            click(inst, R.id.previousPageButton);
        }
        started(inst, MeasureErrorActivity.class);
    }

    @Test
    public void measureErrorScreenLeadsOn() {
        MeasureErrorActivity error = Robolectric.setupActivity(MeasureErrorActivity.class);
        for (int id : new int[]{R.id.btn_measure_error_instr, R.id.tview_measure_error_instr}) {
            click(error, id);
            // Both instruction links ask for page 3.
            assertEquals(3, started(error, InstructionActivity.class).getIntExtra("KEY_BUNDLE_InstructionPage", 0));
        }
        for (int id : new int[]{R.id.btn_measure_error_rescan, R.id.tview_measure_error_rescan}) {
            click(error, id);
            started(error, MeasureActivity.class);
        }
        for (int id : new int[]{R.id.btn_measure_error_cancel, R.id.tview_measure_error_cancel}) {
            click(error, id);
            started(error, MainActivity.class);
        }
        assertTrue(back(error));
        started(error, MainActivity.class);
    }

    /** The colour-mode layouts lay the plain ones on a background of their own. */
    private static void assertMode(boolean colour, View view) {
        int background = view.getResources().getColor(R.color.colour_mode_background);
        boolean found = false;
        // Climbs the view tree until a parent is not a View; a matching colour drawable anywhere
        // on the way counts.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            Drawable drawable = ((View) v).getBackground();
            found |= drawable instanceof ColorDrawable && ((ColorDrawable) drawable).getColor() == background;
        }
        assertEquals(colour, found);
    }

    /** Every screen but the splash holds a title. */
    private static void assertScreen(boolean colour, Activity activity) {
        assertTrue(activity instanceof BootActivity || activity.findViewById(R.id.tview_title) != null);
        assertMode(colour, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void everyScreenAndDialogOpensInPlainAndColourMode() {
        Class<?>[] screens = {BootActivity.class, MainActivity.class, AboutActivity.class,
                InstructionActivity.class, MeasureErrorActivity.class, UserListActivity.class,
                TempListActivity.class, SettingActivity.class};
        for (boolean colour : new boolean[]{false, true}) {
            // Colour mode is a preference, set before each screen of this pass is created.
            MainApp.getInstance().getPreferences().edit().putBoolean("KEY_DoColor", colour).commit();
            for (Class<?> screen : screens) {
                assertScreen(colour, Robolectric.setupActivity(screen.asSubclass(Activity.class)));
            }

            TemperatureRecord record = new TemperatureRecord();
            record.setValue(3650);
            Intent save = new Intent(MainApp.getAppContext(), SaveNewRecordActivity.class)
                    .putExtra("KEY_TemperatureRecord", record);
            // The save screen needs a record in its intent.
            assertScreen(colour, Robolectric.buildActivity(SaveNewRecordActivity.class, save).setup().get());

            // the measure screen with its scan dialog, then the prompt when no thermometer is there
            MainApp.getInstance().disconnect();
            // With the connection dropped, the measure screen shows its scan dialog, then the
            // not-ready prompt after 200 ms. Each dialog is checked through a view inside it.
            ActivityController<MeasureActivity> measure = Robolectric.buildActivity(MeasureActivity.class).setup();
            assertScreen(colour, measure.get());
            Dialog scan = ShadowDialog.getLatestDialog();
            assertNotNull(scan.findViewById(R.id.tview_animation));
            assertMode(colour, scan.findViewById(R.id.tview_title));
            idle(200);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(measure.get().getString(R.string.err_device_not_ready),
                    ((android.widget.TextView) confirm.findViewById(R.id.msgTextView)).getText().toString());
            assertMode(colour, confirm.findViewById(R.id.msgTextView));
            // The measure screen is taken down before the settings screen and the next pass.
            measure.pause().stop().destroy();

            SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
            // Tapping the alert row shows the dialog with the alert seek bar.
            click(setting, R.id.doAlertRL);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertMode(colour, alert.findViewById(R.id.view_alert_seekbar));
            // The alert preference is turned off so the second pass starts with it off.
            MainApp.getInstance().getPreferences().edit().putBoolean("KEY_DoAlert", false).commit();
        }
    }
}
