/*
 * Callbacks through which the thermometer device reports new readings, attach or detach changes,
 * and error messages to its user.
 */
package com.lorravan.smartthermometer.base;

import com.lorravan.smartthermometer.database.TemperatureRecord;

public interface ThermometerListener {

    // normal reading
    void onMeasurement(TemperatureRecord temp);

    // attached/detached
    void onConnectionChanged(boolean newState, String message);

    // errors
    void onError(String message);

}
