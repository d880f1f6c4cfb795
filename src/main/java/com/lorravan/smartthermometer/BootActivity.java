/*
 * Splash screen that keeps the display on, shows the colored or plain boot layout by the saved
 * setting, and after 1200 ms on screen replaces itself with the main screen.
 */
package com.lorravan.smartthermometer;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import com.lorravan.model.ScreenLayouts;
import com.lorravan.smartthermometer.base.UsbDeviceActivity;

public class BootActivity extends UsbDeviceActivity {

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake only while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Boolean _pref_do_color = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
        if(_pref_do_color) {
            setContentView(ScreenLayouts.ColorScreen.Boot.getLayoutId());
        } else {
            setContentView(ScreenLayouts.PlainScreen.Boot.getLayoutId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Interval equals the total, so only onFinish does any work, 1200 ms after onResume.
        // onPause cancels it, so a splash that is left opens nothing; each resume starts it anew.
        timer = new CountDownTimer(1200, 1200) {
            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                // Finishing first removes the splash from the back stack, so back from the main
                // screen does not show it again.
                finish();

                Intent intent = new Intent();
                intent.setClass(BootActivity.this, MainActivity.class);
                BootActivity.this.startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // timer is set in onResume, which runs before every onPause, so it is not null here.
        timer.cancel();
    }
}
