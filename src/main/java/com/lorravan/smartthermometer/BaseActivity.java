/*
 * Base activity that keeps the screen on and holds a full wake lock while in the foreground. It
 * also disconnects the app's device when a USB device is detached, and applies a saved language
 * choice. The wake lock is created in onCreate, acquired in onResume and released in onPause. The
 * USB receiver is registered and unregistered in those same two callbacks, so both stay paired
 * with the resumed state. applyLanguage runs on create and again on every resume.
 */
package com.lorravan.smartthermometer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

public class BaseActivity extends Activity {

    private Boolean pending = false;

    private PendingIntent pendingIntent = null;

    private PowerManager.WakeLock wakeLock;

    private BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            intent.getExtras();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // drop usb devices
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Disconnects whenever a detach intent names a device, whichever device it is.
                if (null != device) {
                    // The usb drop of thermometer
                    MainApp.getInstance().disconnect();
                }

            }

        }

    };

    /**
     * Register usb state listening BroadcastReceiver
     */
    private void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbDetachReceiver, filter);

    }

    /**
     * Cancel the binding of USB state listening BroadcastReceiver
     */
    private void unregisterUsbReceiver() {
        unregisterReceiver(usbDetachReceiver);
    }

    /**
     * Set language manually
     */
    public void applyLanguage() {
        // KEY_Lang is an index into ThermoHelper.supportedLocales, for example 2 for English. The
        // default -1 leaves the current locale untouched.
        int lang = MainApp.getInstance().getPreferences().getInt("KEY_Lang", -1);
        if (lang >= 0) {
            Locale.setDefault(ThermoHelper.supportedLocales[lang]);
            Configuration config = new Configuration();
            config.locale = ThermoHelper.supportedLocales[lang];
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }

    }

    /**
     * Set title
     *
     * @param titleText
     */
    protected void setTitleText(String titleText) {
        TextView titleTextView = (TextView) findViewById(R.id.tview_title);
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
    }

    /**
     * Relaunches with the same intent so that onCreate runs again and re-applies preferences such
     * as the language.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do not sleep
        Window mWindow = this.getWindow();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created once per activity instance and tagged with the package name; onResume acquires
        // it and onPause releases it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getPackage().getName());

        applyLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Matches the registration in onResume, so the receiver is only active while the activity
        // is resumed.
        unregisterUsbReceiver();

        // Any exception from release is only printed, so pausing always completes.
        try {
            wakeLock.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        registerUsbReceiver();

        try {
            wakeLock.acquire();

        } catch (Exception e) {
            e.printStackTrace();
        }

        applyLanguage();

    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);

    }

}
