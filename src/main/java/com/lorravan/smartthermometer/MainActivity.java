/*
 * Home screen that lets the user reach the measuring, record list, settings and about screens, and
 * that looks for a supported USB thermometer among the attached devices. On creation it picks a
 * plain or colour layout from the saved preference, wires the click and touch listeners, and
 * connects through the shared MainApp object when the device already has USB permission, asking
 * for permission otherwise. It also binds the music service so that playAudio can pass file names
 * to it. Tapping the measure area opens the measuring screen once a link is up, or tries to
 * connect and checks again after a delay. Back must be pressed twice within two seconds to
 * disconnect and close.
 */
package com.lorravan.smartthermometer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorravan.ipc.IMusicControl;
import com.lorravan.model.AppHelper;
import com.lorravan.model.MusicService;
import com.lorravan.model.ScreenLayouts;

import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Set in onCreate to the most recently created instance; nothing in this class clears it.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    private RelativeLayout measureLayout;
    private Button aboutButton;
    private Button queryButton;
    private Button settingButton;
    private TextView aboutTextView;
    private TextView queryTextView;
    private TextView settingTextView;
    /**
     * True during the two-second window after a first back press; a second press inside that
     * window exits.
     */
    private boolean exitArmed;
    /**
     * Milliseconds that onClick waits after connect() before checking whether the link came up.
     */
    private final int connectDelay = 2500;
    /**
     * Action of the broadcast PendingIntent given to requestPermission; the system sends it once
     * when the user answers the USB permission dialog (FLAG_ONE_SHOT).
     */
    private final String usbPermissionAction = "com.android.example.USB_PERMISSION";

    /**
     * Each open method finishes this screen before starting its target with a fade, so the home
     * screen is not left on the back stack.
     */
    private void openSetting() {
        finish();
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openUserList() {
        finish();
        startActivity(new Intent(this, UserListActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openAbout() {
        finish();
        startActivity(new Intent(this, AboutActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openMeasure() {
        finish();
        startActivity(new Intent(this, MeasureActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Two-step exit: the first press arms the flag and shows a toast, and a second press within
     * 2000 ms closes the USB link through MainApp and finishes. Example: presses at 0 ms and 1500
     * ms exit; presses at 0 ms and 2500 ms only show the toast twice, because the handler cleared
     * the flag at 2000 ms.
     */
    private void handleBackPress() {
        // 若尚未告警則顯示 confirmExit 並進行告警
        if (!exitArmed) {
            exitArmed = true;
            Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
            // 告警時間敝為兩秒，於兩秒後關閉告警狀態
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000);
        }
        // 若已告警則關閉連線並close程式
        else {
            exitArmed = false;
            MainApp.getInstance().disconnect();
            finish();
        }
    }

    /**
     * Remote interface of the music service; it stays null until onServiceConnected runs, so
     * playAudio does nothing before the bind completes.
     */
    IMusicControl musicService = null;

    public void playAudio(String fileName) {
        if (musicService != null) {
            try {
                AppHelper.log("MainActivity - musicService-setFileName(): " + fileName);
                // A RemoteException from the service is caught and dropped, so a failed play
                // request produces no message.
                musicService.play(fileName);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Guards bindService so that onDestroy issues exactly one matching unbindService.
     */
    boolean serviceBound = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rlayout_measure:
            measureLayout.setOnTouchListener(null);
            // Either a live link in MainApp or the static deviceConnected flag counts as
            // connected, and either one opens the measuring screen after 300 ms.
            if (MainApp.getInstance().isConnected()) {
                AppHelper.log("onClick-device-gotoMeasureActivity!!");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMeasure();
                    }
                }, 300);
            } else if (MainApp.deviceConnected) {
                AppHelper.log("onClick-device-gotoMeasureActivity!!");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMeasure();
                    }
                }, 300);
            } else {
                AppHelper.log("onClick-device-NOT-Connect!!");
                // With no link, scan the attached USB devices for either configured vendor/product
                // pair. The numeric ids are compared as decimal strings with string resources.
                UsbManager usbman = (UsbManager) getSystemService(Context.USB_SERVICE);
                Map<String, UsbDevice> devices = usbman.getDeviceList();
                for (UsbDevice device : devices.values()) {
                    try {
                        String vendorId = Integer.toString(device.getVendorId());
                        String productId = Integer.toString(device.getProductId());
                        if ((vendorId.equals(getResources().getString(R.string.vendor_id_1)) && productId
                                .equals(getResources().getString(R.string.product_id_1)))
                                || (vendorId.equals(getResources().getString(R.string.vendor_id_2)) && productId
                                        .equals(getResources().getString(R.string.product_id_2)))) {
                            // With permission, connect and then, after connectDelay (2500 ms),
                            // open the measuring screen only if the link is up. Without
                            // permission, only request it; this branch does not connect.
                            boolean permission = usbman.hasPermission(device);
                            if (permission) {
                                AppHelper.log("onCreate-device-has permission-Connect!!");
                                MainApp.getInstance().connect();
                                AppHelper.log("onClick-device-connectP12303Device: " + device.getVendorId());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MainApp.getInstance().isConnected()) {
                                            openMeasure();
                                            AppHelper.log("onClick-postDelayed-gotoMeasureActivity");
                                        } else {
                                            AppHelper.log("onClick-postDelayed-NotConnect");
                                        }
                                    }
                                }, connectDelay);
                            } else {
                                AppHelper.log("onCreate-device-need permission!!");
                                usbman.requestPermission(device, PendingIntent.getBroadcast(this, 0, new Intent(
                                        usbPermissionAction), PendingIntent.FLAG_ONE_SHOT));
                            }
                        }
                    } catch (NumberFormatException e) {
                        AppHelper.log("--------- NumberFormatException: " + e.toString());
                    }

                }
            }
            // The tap vibrates whether or not a matching device was found.
            MainApp.getInstance().vibrate();
            break;
        // Each label shares a case with its button, so tapping either one does the same thing.
        case R.id.aboutTextView:
        case R.id.aboutButton:
            openAbout();
            MainApp.getInstance().vibrate();
            break;
        case R.id.queryTextView:
        case R.id.queryButton:
            openUserList();
            MainApp.getInstance().vibrate();
            break;
        case R.id.settingTextView:
        case R.id.settingButton:
            openSetting();
            MainApp.getInstance().vibrate();
            break;
        }

    }

    /**
     * Wraps the binder as IMusicControl when the bind completes; playAudio reads it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = IMusicControl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // KEY_DoColor picks the layout: false or absent gives the plain screen, true the colour
        // one. Both layouts need every view id looked up below, because each result is used
        // without a null check.
        boolean doPlainScreen = !MainApp.getInstance().getPreferences()
                .getBoolean("KEY_DoColor", false);
        if (doPlainScreen) {
            setContentView(ScreenLayouts.PlainScreen.Main.getLayoutId());
        } else {
            setContentView(ScreenLayouts.ColorScreen.Main.getLayoutId());
        }

        measureLayout = (RelativeLayout) findViewById(R.id.rlayout_measure);
        aboutButton = (Button) findViewById(R.id.aboutButton);
        queryButton = (Button) findViewById(R.id.queryButton);
        settingButton = (Button) findViewById(R.id.settingButton);
        aboutTextView = (TextView) findViewById(R.id.aboutTextView);
        queryTextView = (TextView) findViewById(R.id.queryTextView);
        settingTextView = (TextView) findViewById(R.id.settingTextView);

        measureLayout.setOnClickListener(this);

        aboutButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        aboutTextView.setOnClickListener(this);
        queryTextView.setOnClickListener(this);
        settingTextView.setOnClickListener(this);

        // Only the three buttons get the touch listener, which recolours the matching text label
        // while the button is pressed.
        aboutButton.setOnTouchListener(this);
        queryButton.setOnTouchListener(this);
        settingButton.setOnTouchListener(this);

        // Uses the same vendor/product match as onClick, but stops at the first matching device
        // because of the break below. It only connects or requests permission and never opens the
        // measuring screen.
        UsbManager usbman = (UsbManager) getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> devices = usbman.getDeviceList();

        // Detect Device and Connect
        for (UsbDevice device : devices.values()) {
            try {
                String vendorId = Integer.toString(device.getVendorId());
                String productId = Integer.toString(device.getProductId());

                if ((vendorId.equals(getResources().getString(R.string.vendor_id_1)) && productId.equals(getResources()
                        .getString(R.string.product_id_1)))
                        || (vendorId.equals(getResources().getString(R.string.vendor_id_2)) && productId.equals(getResources()
                                .getString(R.string.product_id_2)))) {
                    boolean permission = usbman.hasPermission(device);

                    if (permission) {
                        AppHelper.log("onCreate-device-has-Permission: " + permission);
                        // This check is needed because connect() calls start again on an existing
                        // connection. Without it, a recreated activity would restart a live link.
                        if (!MainApp.getInstance().isConnected()) {
                            AppHelper.log("onCreate-device-Connect!!");
                            MainApp.getInstance().connect();
                        }
                    } else {
                        usbman.requestPermission(device, PendingIntent.getBroadcast(this, 0, new Intent(
                                usbPermissionAction), PendingIntent.FLAG_ONE_SHOT));
                        AppHelper.log("onCreate-device-need-Permission: " + permission);
                        AppHelper.log("onCreate-device-requestPermission!!");
                    }
                    break;
                }
            } catch (NumberFormatException e) {
                AppHelper.log("--------- NumberFormatException: " + e.toString());
            }
        }
        // Bind Service
        if (!this.serviceBound) {
            this.serviceBound = true;
            // BIND_AUTO_CREATE starts the service if it is not running; musicService stays null
            // until serviceConnection is called back.
            bindService(new Intent(instance, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        setTitleText(getResources().getString(R.string.title_detect_temp));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppHelper.log("MainActivity-onDestroy()");
        // This method does not touch the USB link; only handleBackPress disconnects it from this
        // screen.
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and back are always reported as handled, so the default back action cannot finish
        // the activity before the two-press check runs; other keys go to the superclass.
        boolean consumed = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            openSetting();
            break;
        case KeyEvent.KEYCODE_BACK:
            handleBackPress();
            break;
        default:
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.log("MainActivity-onResume()");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int color;

        // The colour follows the button's pressed state at this event. ACTION_UP then resets all
        // three labels to white.
        if (v.isPressed()) {
            color = getResources().getColor(R.color.white);
        } else {
            color = getResources().getColor(R.color.defaultTextColor);
        }
        switch (v.getId()) {
        case R.id.aboutButton:
            aboutTextView.setTextColor(color);
            break;
        case R.id.queryButton:
            queryTextView.setTextColor(color);
            break;
        case R.id.settingButton:
            settingTextView.setTextColor(color);
            break;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            color = getResources().getColor(R.color.white);
            aboutTextView.setTextColor(color);
            queryTextView.setTextColor(color);
            settingTextView.setTextColor(color);
        }

        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

}
