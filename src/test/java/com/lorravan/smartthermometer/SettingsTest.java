/*
 * Drives the settings screen under Robolectric and checks what each row writes to the app's shared
 * preferences, and how other screens and the formatters read those values back. Each test starts
 * from a reset database and holds the app's own preference object. Rows that restart the screen
 * are followed through tap, which swaps in the relaunched activity. The alert test chains its
 * dialog entries, so later assertions depend on limits stored by earlier steps.
 */
package com.lorravan.smartthermometer;

import static com.lorravan.smartthermometer.AppTestSupport.click;
import static com.lorravan.smartthermometer.AppTestSupport.started;
import static com.lorravan.smartthermometer.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorravan.smartthermometer.database.TemperatureRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        AppTestSupport.resetDatabase();
        // The same preference object the app writes to, so tests can read back the keys the screen
        // stores.
        preferences = MainApp.getInstance().getPreferences();
    }

    /** Taps a row of the settings screen; a row that restarts the screen gives the new one. */
    private static SettingActivity tap(SettingActivity screen, int row, boolean restarts) {
        click(screen, row);
        if (!restarts) {
            return screen;
        }
        // A restarting row must both launch a fresh SettingActivity and finish the current one;
        // the new screen is built from that same intent, so any extras it carries reach it.
        Intent again = started(screen, SettingActivity.class);
        assertTrue(screen.isFinishing());
        return Robolectric.buildActivity(SettingActivity.class, again).setup().get();
    }

    @Test
    public void languageRowsStoreTheIndexAndRestartInThatLanguage() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        // Before any tap the title is in the language stored as index 0, the same text the
        // traditional Chinese row yields below.
        assertEquals("設定", text(screen, R.id.tview_title));
        int[] rows = {R.id.langSimpleChineseRL, R.id.langEngRL, R.id.langJpRL, R.id.langKoRL, R.id.langTradChineseRL};
        int[] boxes = {R.id.langSimpleChineseCheckBox, R.id.langEngCheckBox, R.id.langJpCheckBox,
                R.id.langKoCheckBox, R.id.langTradChineseCheckBox};
        // Stored indexes do not follow row order: traditional Chinese is 0, simplified 1, English
        // 2, Japanese 3, Korean 4.
        int[] indexes = {1, 2, 3, 4, 0};
        String[] titles = {"设置", "Settings", "設定", "설정", "設定"};
        for (int i = 0; i < rows.length; i++) {
            // Each tap relaunches the screen, so the next row is tapped on the relaunched
            // activity, not the finished one.
            screen = tap(screen, rows[i], true);
            assertEquals(indexes[i], preferences.getInt("KEY_Lang", -1));
            assertEquals(titles[i], text(screen, R.id.tview_title));
            assertTrue(((CheckBox) screen.findViewById(boxes[i])).isChecked());
        }
    }

    @Test
    public void firstStartTakesAnUnsupportedPhoneLanguageAsTheFirst() {
        // With no locale qualifiers, the first start must store index 0, the first language in
        // stored order.
        assertEquals(0, preferences.getInt("KEY_Lang", -1));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void firstStartTakesTheSupportedPhoneLanguage() {
        // Japanese maps to index 3, matching the Japanese row in the language test.
        assertEquals(3, preferences.getInt("KEY_Lang", -1));
    }

    @Test
    public void unitRowsChooseHowReadingsAreShown() {
        SettingActivity screen = tap(Robolectric.setupActivity(SettingActivity.class), R.id.unitFahrenheitRL, false);
        assertEquals("°F", preferences.getString("KEY_Unit", null));
        assertTrue(((CheckBox) screen.findViewById(R.id.unitFahrenheitCheckBox)).isChecked());
        TemperatureRecord record = new TemperatureRecord();
        // Readings are in hundredths of a degree Celsius: 3657 is 36.57 °C, which is 97.826 °F and
        // prints as 97.8 with a leading space.
        record.setValue(3657);
        Intent save = new Intent(screen, SaveNewRecordActivity.class).putExtra("KEY_TemperatureRecord", record);
        assertEquals(" 97.8°F",
                text(Robolectric.buildActivity(SaveNewRecordActivity.class, save).setup().get(), R.id.tempTextView));
        // A negative reading prints as a placeholder in whatever unit is stored at that moment;
        // the formatter follows the preference, not the screen.
        assertEquals("--.-°F", TempFormatter.formatTemperature(-1));

        tap(screen, R.id.unitCelsiusRL, false);
        assertEquals("°C", preferences.getString("KEY_Unit", null));
        assertFalse(((CheckBox) screen.findViewById(R.id.unitFahrenheitCheckBox)).isChecked());
        // 36.57 prints as 36.5, so the Celsius decimal is cut, not rounded.
        assertEquals(" 36.5°C", TempFormatter.formatTemperature(3657));
        assertEquals("--.-°C", TempFormatter.formatTemperature(-1));
    }

    @Test
    public void reportAndColourRowsToggle() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        // The report row flips its flag in place without restarting the screen.
        tap(screen, R.id.doReportRL, false);
        assertTrue(preferences.getBoolean("KEY_DoReport", false));
        assertTrue(((CheckBox) screen.findViewById(R.id.doReportCheckBox)).isChecked());
        tap(screen, R.id.doReportRL, false);
        assertFalse(preferences.getBoolean("KEY_DoReport", true));

        // The colour row restarts the screen, and the relaunched one paints its root view with the
        // colour-mode background.
        screen = tap(screen, R.id.doColorRL, true);
        assertTrue(preferences.getBoolean("KEY_DoColor", false));
        assertTrue(((CheckBox) screen.findViewById(R.id.doColorCheckBox)).isChecked());
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(screen.getColor(R.color.colour_mode_background),
                ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        tap(screen, R.id.doColorRL, true);
        assertFalse(preferences.getBoolean("KEY_DoColor", true));
    }

    private static Dialog openAlertDialog(SettingActivity screen) {
        // A dialog opens only when the tap turns the alert flag on, so callers must make sure the
        // flag is off first.
        tap(screen, R.id.doAlertRL, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void enter(Dialog dialog, String low, String high) {
        ((EditText) dialog.findViewById(R.id.etext_alert_low)).setText(low);
        ((EditText) dialog.findViewById(R.id.etext_alert_height)).setText(high);
        dialog.findViewById(R.id.okButton).performClick();
    }

    private static String field(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertLimitsDialogChecksAndStoresTheLimits() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        Dialog dialog = openAlertDialog(screen);
        assertTrue(preferences.getBoolean("KEY_DoAlert", false));
        // 29 and 35 are shown before any limit is stored; the seek bar is checked against them
        // within half a degree.
        assertEquals("29", field(dialog, R.id.etext_alert_low));
        assertEquals("35", field(dialog, R.id.etext_alert_height));
        Object bar = dialog.findViewById(R.id.view_alert_seekbar);
        assertEquals(29.0, (double) ReflectionHelpers.getField(bar, "progressLow"), 0.5);
        assertEquals(35.0, (double) ReflectionHelpers.getField(bar, "progressHigh"), 0.5);

        // An empty low and a low above the high both give the err_data toast.
        enter(dialog, "", "35");
        assertEquals(screen.getString(R.string.err_data), ShadowToast.getTextOfLatestToast());
        enter(dialog, "37", "33");
        assertEquals(screen.getString(R.string.err_data), ShadowToast.getTextOfLatestToast());
        // A high of 51 is rejected differently: the high field is cleared, the dialog stays open
        // and no limit is stored.
        enter(dialog, "30", "51");
        assertEquals("", field(dialog, R.id.etext_alert_height));
        assertTrue(dialog.isShowing());
        assertFalse(preferences.contains("KEY_AlertTmpHeight"));

        enter(dialog, "32", "37");
        assertFalse(dialog.isShowing());
        assertEquals(32, preferences.getInt("KEY_AlertTmpLow", 0));
        assertEquals(37, preferences.getInt("KEY_AlertTmpHeight", 0));
        // Limits are whole degrees Celsius compared with hundredths, and both ends are inclusive:
        // 3200 and 3700 are normal, and one hundredth beyond either end is an alert.
        assertEquals(ThermoHelper.AlertState.Alert, ThermoHelper.getAlertState(3199));
        assertEquals(ThermoHelper.AlertState.Normal, ThermoHelper.getAlertState(3200));
        assertEquals(ThermoHelper.AlertState.Normal, ThermoHelper.getAlertState(3700));
        assertEquals(ThermoHelper.AlertState.Alert, ThermoHelper.getAlertState(3701));

        // turning the row off opens nothing; in °F the fields show and take Fahrenheit
        tap(screen, R.id.doAlertRL, false);
        assertFalse(preferences.getBoolean("KEY_DoAlert", true));
        tap(screen, R.id.unitFahrenheitRL, false);
        dialog = openAlertDialog(screen);
        // Shown in °F, the stored limits are cut, not rounded: 32 °C is 89.6 and 37 °C is 98.6.
        assertEquals("89", field(dialog, R.id.etext_alert_low));
        assertEquals("98", field(dialog, R.id.etext_alert_height));
        assertEquals("°F", ((android.widget.TextView) dialog.findViewById(R.id.tview_alert_tmp)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        // OK with the shown values converts them back with rounding: 89 °F is 31.67 and 98 °F is
        // 36.67 °C, restoring 32 and 37.
        assertEquals("saved unchanged in °F", 32, preferences.getInt("KEY_AlertTmpLow", 0));
        assertEquals(37, preferences.getInt("KEY_AlertTmpHeight", 0));
        // The flag is still on from the last dialog, so this tap turns it off and the tap inside
        // openAlertDialog turns it on again.
        tap(screen, R.id.doAlertRL, false);
        dialog = openAlertDialog(screen);
        // 123 °F is about 50.6 °C and is rejected like 51, keeping the stored high.
        enter(dialog, "90", "123");
        assertEquals(37, preferences.getInt("KEY_AlertTmpHeight", 0));
        // 90 °F is 32.2 and 100 °F is 37.8 °C, which round to 32 and 38.
        enter(dialog, "90", "100");
        assertFalse(dialog.isShowing());
        assertEquals(32, preferences.getInt("KEY_AlertTmpLow", 0));
        assertEquals(38, preferences.getInt("KEY_AlertTmpHeight", 0));

        tap(screen, R.id.doAlertRL, false);
        dialog = openAlertDialog(screen);
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeAndBackReturnToTheHomeScreen() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        // Both the home button and the title text lead to the home screen.
        for (int id : new int[]{R.id.homeButton, R.id.settingTextView}) {
            click(screen, id);
            started(screen, MainActivity.class);
        }
        // Back is consumed by the screen and also opens the home screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        started(screen, MainActivity.class);
    }
}
