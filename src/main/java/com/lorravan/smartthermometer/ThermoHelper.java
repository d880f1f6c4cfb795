/*
 * Shared constants and checks: the languages selectable by index through KEY_Lang, and whether a
 * reading lies within the saved alert limits.
 */
package com.lorravan.smartthermometer;

import java.util.Locale;

public class ThermoHelper {

    public enum AlertState {
        Normal,
        Alert
    }

    /**
     * Order matters, because the KEY_Lang preference stores an index into this array.
     */
    public static final Locale[] supportedLocales = new Locale[]{
            Locale.TRADITIONAL_CHINESE
            ,
            Locale.SIMPLIFIED_CHINESE
            ,
            Locale.ENGLISH
            ,
            Locale.JAPAN
            ,
            Locale.KOREA

    };


    public static final AlertState getAlertState(int currentTmp) {

        // Limits are whole degrees Celsius, defaulting to 29 and 35, and are scaled by 100 to
        // match the reading. Both ends count as normal, so 3500 is Normal and 3501 is Alert.
        int alertTmpLow = MainApp.getInstance().getPreferences().getInt("KEY_AlertTmpLow", 29);
        int alertTmpHeight = MainApp.getInstance().getPreferences().getInt("KEY_AlertTmpHeight", 35);

        // currentTmp is in hundredths of a degree
        if (currentTmp >= (alertTmpLow * 100) && currentTmp <= (alertTmpHeight * 100)) {
            return AlertState.Normal;
        } else {
            return AlertState.Alert;
        }
    }

    public static int identity(int value) {
        return value;
    }


}
