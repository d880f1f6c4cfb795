/*
 * Binds a DatabaseConfig to the library's Database base and answers its upgrade-strategy query
 * with DROP_CREATE.
 */
package com.lorravan.smartthermometer.database;

import android.content.Context;

import com.app.query.Database;
import com.app.query.config.DatabaseConfig;

public class TemperatureDbHelper extends Database {

    public TemperatureDbHelper(Context context, DatabaseConfig dbInfo) {
        super(context, dbInfo);
    }

    @Override
    public UpgradeStrategy getUpgradeStrategy() {
        return UpgradeStrategy.DROP_CREATE;
    }

}
