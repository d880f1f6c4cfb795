/*
 * Application object holding process-wide state: the single Pl2303Device link to the thermometer,
 * the "Settings" shared preferences and the vibrator. onCreate stores the instance for
 * getInstance, opens the preferences, records a language index on first run and fetches the
 * vibrator, so getInstance and getAppContext are only usable after it has run. Activities drive
 * the link through connect, isConnected and disconnect, while disconnect and restartConnection
 * stop the link and then drop or replace it.
 */
package com.lorravan.smartthermometer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import com.lorravan.smartthermometer.base.Pl2303Device;

import java.util.Locale;

public class MainApp extends Application {

    private static MainApp instance;
    private Pl2303Device connection;
    private SharedPreferences preferences;
    private Vibrator vibrator;

    /**
     * Static flag that MainActivity also accepts as connected; this class never sets it.
     */
    public static boolean deviceConnected = false;
    public static int connectTimeout = 15000;

    public static MainApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Runs its body only on first use. If no KEY_Lang is stored, it saves the index of the phone's
     * default locale in ThermoHelper.supportedLocales, matched by toString(), or 0 when nothing
     * matches. Example: a default locale "en_US" equal to entry 2 stores 2, and an unlisted locale
     * stores 0. KEY_FirstTimeUse is then set to false, so this never runs again.
     */
    private void initLanguage() {
        // 第一次使用 APP, 從手機系統取得語言
        if (preferences.getBoolean("KEY_FirstTimeUse", true)) {
            int lang = preferences.getInt("KEY_Lang", -1);

            if (lang == -1) {
                String phoneLocale = Locale.getDefault().toString();
                int localeIdx = -1;
                for (int x = 0; x < ThermoHelper.supportedLocales.length; ++x) {
                    if (ThermoHelper.supportedLocales[x].toString().equals(phoneLocale)) {
                        localeIdx = x;
                        break;
                    }
                }
                if (localeIdx == -1) {
                    localeIdx = 0;
                }
                preferences.edit().putInt("KEY_Lang", localeIdx).commit();
            }
            preferences.edit().putBoolean("KEY_FirstTimeUse", false).commit();
        }
    }

    public void vibrate() {
        if (vibrator != null) {
            // Fixed 70 ms pulse; does nothing if the vibrator service was not available.
            vibrator.vibrate(70);
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Stops any current link and creates a new Pl2303Device without starting it; a later connect()
     * starts it.
     */
    public void restartConnection() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        connection = new Pl2303Device(getApplicationContext());
    }

    /**
     * Reuses an existing connection and calls start on it again; a new one is created only when
     * none exists.
     */
    public void connect() {
        if (connection != null) {
            connection.start();
        } else {
            connection = new Pl2303Device(getApplicationContext());
            connection.start();
        }
    }

    /**
     * A null link counts as disconnected.
     */
    public boolean isConnected() {
        if (connection != null) {
            return connection.isConnected();
        } else {
            return false;
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
    }

    public Pl2303Device getConnection() {
        return connection;
    }

    public String getVersionName() {
        // Returns an empty string if the package lookup throws.
        String versionName = "";
        try {
            Context context = getApplicationContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Preferences must be loaded before initLanguage reads them.
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        initLanguage();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }
}
