/*
 * Turns raw temperatures, given in hundredths of a degree Celsius, into seven-character
 * right-aligned strings in the unit chosen by KEY_Unit. A value of -1 is shown as a dashed
 * placeholder. It also formats timestamps for display.
 */
package com.lorravan.smartthermometer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TempFormatter {

    public static String formatTemperature(int tmp) {
        String tmpShow = "";

        String unit = MainApp.getInstance().getPreferences().getString("KEY_Unit", "°C");
        if ("°C".equals(unit)) {
            if (tmp == -1) {
                tmpShow = "--.-°C";

            } else {
                // Truncates to one decimal: 3657 gives 36 and (3657 - 3600) / 10 = 5, so "36.5".
                final int tmpInt = tmp / 100;
                final int tmpFloat = (tmp - tmpInt * 100) / 10;
                tmpShow = String.format("%d.%d",
                        tmpInt
                        , tmpFloat
                );
                tmpShow = "      " + tmpShow + "°C";
                // Padding on the left and keeping the last 7 characters right-aligns the text,
                // giving " 36.5°C".
                tmpShow = tmpShow.substring(tmpShow.length() - 7, tmpShow.length());

            }

        } else {
            if (tmp == -1) {
                tmpShow = "--.-°F";

            } else {
                final float fValue = tmp / 100.0f;
                // Example: 3650 is 36.5°C, which gives 97.7°F and " 97.7°F".
                final float realTmp = fValue * 9f / 5f + 32f;
                tmpShow = String.format("%3.1f",
                        realTmp);
                tmpShow = "      " + tmpShow + "°F";
                tmpShow = tmpShow.substring(tmpShow.length() - 7, tmpShow.length());

            }

        }

        return tmpShow;

    }

    public static String formatDate(long date) {
        String pattern = "yyyy.MM.dd HH:mm";
        // Uses the default locale and a 24-hour clock to minute precision.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date dateObj = new Date(date);

        return format.format(dateObj);
    }

}
