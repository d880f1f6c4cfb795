/*
 * Drives the measuring screens and the thermometer driver under Robolectric, with a temporary file
 * acting as the serial line of a registered USB device. setUp registers that device and resets the
 * database. Each test appends frames to the file with send, then waits with await while the driver
 * reads them on its own thread and the main looper hands the results to the screens. home and
 * measure walk from the splash to the measure screen as a user would, so they need the splash to
 * have connected first. The last two tests start Pl2303Device directly and collect what it reports
 * through Heard.
 */
package com.lorravan.smartthermometer;

import static com.lorravan.smartthermometer.AppTestSupport.click;
import static com.lorravan.smartthermometer.AppTestSupport.idle;
import static com.lorravan.smartthermometer.AppTestSupport.started;
import static com.lorravan.smartthermometer.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorravan.model.MusicService;
import com.lorravan.smartthermometer.base.Pl2303Device;
import com.lorravan.smartthermometer.base.ThermometerListener;
import com.lorravan.smartthermometer.database.TemperatureRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** A thermometer is attached as a UsbDevice whose serial line is a file that the test writes frames to. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    private Context context;
    private File line;
    private UsbDevice device;

    @Before
    public void setUp() throws IOException {
        AppTestSupport.resetDatabase();
        context = MainApp.getAppContext();
        // The file that send appends frames to; its path is set below as the device name.
        line = File.createTempFile("ttyUSB", null);
        line.deleteOnExit();
        device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", line.getPath());
        ReflectionHelpers.setField(device, "mVendorId", 1659);
        ReflectionHelpers.setField(device, "mProductId", 8963);
        // The true argument registers the device with permission already granted, so opening the
        // line works until lineThatCannotBeOpenedIsReported revokes it.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    @After
    public void tearDown() {
        // Disconnecting stops the reading started by the test. connectTimeout is a static field,
        // so a test that shortens it must not leave it short for the next test.
        MainApp.getInstance().disconnect();
        MainApp.connectTimeout = 15000;
    }

    /** A frame: two header bytes, the sensor id and the reading as two BCD bytes. */
    private void send(int sensorId, int high, int low) throws IOException {
        // The file is opened in append mode and closed after each frame, so frames queue behind
        // earlier ones. A frame written before the screen opens is still there to be read.
        try (FileOutputStream out = new FileOutputStream(line, true)) {
            // Each frame is eight bytes: the two 0xFA header bytes, the sensor id, three zero
            // bytes, then the two reading bytes. For example, send(17, 0x36, 0x57) is shown as
            // 36.5°C and reported as value 3657.
            out.write(new byte[]{(byte) 0xFA, (byte) 0xFA, (byte) sensorId, 0, 0, 0, (byte) high, (byte) low});
        }
    }

    /** Runs the main looper until the condition holds; the driver polls the line on its own thread. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls for at most 12 s. The sleep sits in the loop's update part, so it runs only after
        // a failed check.
        for (long end = System.currentTimeMillis() + 12000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Runs what has been posted to the main thread before each check, since screen updates
            // arrive there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    private static Intent awaitStart(Activity from, Class<? extends Activity> expected) throws Exception {
        // A one-slot array, because the lambda can only capture an effectively final variable.
        // getNextStartedActivity also removes the intent it returns, so the one that ended the
        // wait must be kept.
        final Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Starts as a person does: the splash connects, then a tap on the home screen's measure area. */
    private MainActivity home() {
        // The 1.2 s idle lets the splash connect to the registered device and start the home
        // screen, which started then checks.
        BootActivity boot = Robolectric.setupActivity(BootActivity.class);
        idle(1200);
        return Robolectric.buildActivity(MainActivity.class, started(boot, MainActivity.class)).setup().get();
    }

    private MeasureActivity measure(MainActivity main) {
        // The measure screen is reached only once the splash has connected, and every test using
        // measure relies on that connection.
        assertTrue(MainApp.getInstance().isConnected());
        click(main, R.id.rlayout_measure);
        idle(300);
        return Robolectric.buildActivity(MeasureActivity.class, started(main, MeasureActivity.class)).setup().get();
    }

    private static void awaitReading(MeasureActivity screen, String shown) throws Exception {
        await(() -> shown.equals(text(screen, R.id.tempTextView)));
    }

    @Test
    public void readingIsShownColouredAndCanBeSaved() throws Exception {
        // With the alert height at 40, the test expects 36.5°C in the normal colour and 41.0°C in
        // the alert colour.
        MainApp.getInstance().getPreferences().edit().putInt("KEY_AlertTmpHeight", 40).commit();
        // Written before the screen opens, so the reading is already waiting in the line when
        // measuring starts.
        send(17, 0x36, 0x57);
        MeasureActivity screen = measure(home());
        // Saving is not possible until a reading has arrived.
        assertFalse(screen.findViewById(R.id.recordButton).isClickable());

        awaitReading(screen, "36.5°C");
        TextView temp = screen.findViewById(R.id.tempTextView);
        assertEquals(screen.getColor(R.color.temp_normal), temp.getCurrentTextColor());
        // Expects a four-digit year, month and day joined by dots, then hours and minutes.
        assertTrue(text(screen, R.id.timeTextView).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
        // The latest dialog is closed once a reading is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        send(17, 0x41, 0x00);
        awaitReading(screen, "41.0°C");
        assertEquals(screen.getColor(R.color.temp_alert), temp.getCurrentTextColor());

        assertTrue(screen.findViewById(R.id.recordButton).isClickable());
        click(screen, R.id.recordButton);
        // The record passed to the save screen is the last reading, 41.0°C, as value 4100.
        TemperatureRecord record = (TemperatureRecord) started(screen, SaveNewRecordActivity.class)
                .getSerializableExtra("KEY_TemperatureRecord");
        assertEquals(4100, record.getValue());
    }

    @Test
    public void deviceErrorsOpenTheErrorScreen() throws Exception {
        Activity screen = measure(home());
        // Each row is a sensor id, a high byte and a low byte. Each row is paired by index with
        // the toast expected for it. The last row uses sensor id 18 instead of the 17 used for
        // good readings.
        int[][] frames = {{17, 0x00, 0x77}, {17, 0x00, 0x88}, {17, 0x00, 0x99}, {18, 0x36, 0x57}};
        String[] messages = {screen.getString(R.string.err_msg_exceed_0_50),
                screen.getString(R.string.err_msg_lower_than_0), screen.getString(R.string.err_msg_higher_than_50),
                "Sensor id error! sensor id = 12 - 0 0 0"};
        for (int i = 0; i < frames.length; i++) {
            send(frames[i][0], frames[i][1], frames[i][2]);
            // Each bad frame ends the measurement by starting the error screen. idle(0) then lets
            // the toast appear so its text can be checked.
            Intent error = awaitStart(screen, MeasureErrorActivity.class);
            idle(0);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            MeasureErrorActivity errorScreen = Robolectric.buildActivity(MeasureErrorActivity.class, error).setup().get();
            // Rescan opens a new measure screen, which becomes screen for the next frame, so each
            // frame is checked on a fresh measurement.
            click(errorScreen, R.id.btn_measure_error_rescan);
            screen = Robolectric.buildActivity(MeasureActivity.class, started(errorScreen, MeasureActivity.class))
                    .setup().get();
        }
        // No reading has been shown on the last measure screen.
        assertEquals("", text(screen, R.id.tempTextView));
    }

    @Test
    public void noReadingInTimeOrNoConnection() throws Exception {
        // Shortened so the wait for a first reading gives up after half a second; no frame is sent
        // in this test.
        MainApp.connectTimeout = 500;
        MeasureActivity screen = measure(home());
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan.isShowing());
        // With no reading in time, the error screen starts and the scan dialog is dismissed.
        awaitStart(screen, MeasureErrorActivity.class);
        assertFalse(scan.isShowing());

        MainApp.getInstance().disconnect();
        MainApp.connectTimeout = 15000;
        // Opened directly while disconnected, the screen shows the not-ready prompt after 200 ms.
        screen = Robolectric.setupActivity(MeasureActivity.class);
        idle(200);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.err_device_not_ready),
                ((TextView) prompt.findViewById(R.id.msgTextView)).getText().toString());
        // OK on the prompt starts a new scan, whose dialog holds the animation view. Cancel on
        // that dialog goes back home.
        prompt.findViewById(R.id.okButton).performClick();
        assertFalse(prompt.isShowing());
        assertTrue("measuring again", ShadowDialog.getLatestDialog().findViewById(R.id.tview_animation) != null);
        idle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        started(screen, MainActivity.class);
    }

    @Test
    public void unpluggingDropsTheConnection() {
        home();
        assertTrue(MainApp.getInstance().isConnected());
        // The detach broadcast names the registered device. The app then drops both the connected
        // flag and the connection object.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle(0);
        assertFalse(MainApp.getInstance().isConnected());
        assertNull(MainApp.getInstance().getConnection());
    }

    @Test
    public void voiceReportAlertsAndPlaysTheReading() throws Exception {
        Application app = (Application) context;
        // Binding the music service returns a real started service, so its play call runs and
        // writes the log line awaited at the end.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        // Voice report is turned on with language 2. No alert height is set here, and under the
        // default the test expects no alert text at 42.2°C and the alert text at 45.0°C.
        MainApp.getInstance().getPreferences().edit().putBoolean("KEY_DoReport", true).putInt("KEY_Lang", 2).commit();
        send(17, 0x42, 0x20);
        MeasureActivity screen = measure(home());
        awaitReading(screen, "42.2°C");
        assertEquals("", text(screen, R.id.tempAlertTextView));

        send(17, 0x45, 0x00);
        awaitReading(screen, "45.0°C");
        assertEquals("Temperature alert!", text(screen, R.id.tempAlertTextView));
        // The play log is polled with await, as the readings are, until the entry for this reading
        // appears.
        await(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.equals("MuxicService - play(): audio/en/45_0c.mp3")));
    }

    /** What the driver hands its listener: the readings' values and the error messages. */
    private static class Heard implements ThermometerListener {
        /**
         * Copy-on-write lists, because the driver adds to them from its own thread while await
         * reads them from the test thread.
         */
        final List<Integer> values = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();

        @Override
        public void onMeasurement(TemperatureRecord temp) {
            values.add(temp.getValue());
        }

        @Override
        public void onConnectionChanged(boolean newState, String message) {
        }

        @Override
        public void onError(String message) {
            errors.add(message);
        }
    }

    /**
     * The driver runs without any screen, so these tests see only what it hands to Heard.
     */
    private Pl2303Device startDriver(Heard heard) {
        Pl2303Device driver = new Pl2303Device(context);
        driver.setListener(heard);
        driver.start();
        return driver;
    }

    @Test
    public void driverStartedRightAfterAStopKeepsPolling() throws Exception {
        Heard heard = new Heard();
        Pl2303Device driver = startDriver(heard);
        // Stop then start at once. Both frames must still arrive; the second shows that polling
        // goes on after the first reading.
        driver.stop();
        driver.start();
        send(17, 0x36, 0x57);
        await(() -> heard.values.contains(3657));
        send(17, 0x37, 0x00);
        await(() -> heard.values.contains(3700));
        driver.stop();
    }

    @Test
    public void lineThatCannotBeOpenedIsReported() throws Exception {
        Heard heard = new Heard();
        Pl2303Device driver = startDriver(heard);
        // Revoking the permission after start makes the driver's attempt to open the line fail.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).revokePermission(device, context.getPackageName());
        await(() -> !heard.errors.isEmpty());
        // The error reaches the listener on the driver's thread. idle(0) then lets the toast with
        // the same text appear on the main thread.
        idle(0);
        assertEquals("cannot open, maybe no permission", heard.errors.get(0));
        assertEquals("cannot open, maybe no permission", ShadowToast.getTextOfLatestToast());
        driver.stop();
    }
}
