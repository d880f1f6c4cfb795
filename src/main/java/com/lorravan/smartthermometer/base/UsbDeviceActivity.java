/*
 * On every resume, restarts the app's thermometer connection, then requests a connect for each
 * attached USB device that matches either configured vendor and product id pair and already has
 * permission.
 */
package com.lorravan.smartthermometer.base;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.lorravan.model.AppHelper;
import com.lorravan.smartthermometer.MainApp;
import com.lorravan.smartthermometer.R;

public class UsbDeviceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the device scan, so the restart happens even when no matching device is
        // attached.
        MainApp.getInstance().restartConnection();

        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);

        for (UsbDevice device : manager.getDeviceList().values())
        try {

            // Ids are compared as decimal strings, so the resource values must hold decimal
            // numbers to match.
            String vid = Integer.toString(device.getVendorId());
            String pid = Integer.toString(device.getProductId());

            // check whether the device is the pl2303
            if ( (vid.equals(getResources().getString(R.string.vendor_id_1)) && pid.equals(getResources().getString(R.string.product_id_1))) ||
                    (vid.equals(getResources().getString(R.string.vendor_id_2)) && pid.equals(getResources().getString(R.string.product_id_2)))) {
                // Devices without permission are skipped, and no permission request is made here.
                if (manager.hasPermission(device)) {
                    AppHelper.log("USBDeviceActivity-hasPermission-CONNECT!!");
                    MainApp.getInstance().connect();
                }
            }
        } catch (NumberFormatException e) {
            AppHelper.log("--------- NumberFormatException: " + e.toString());
        }

    }
}
