/*
 * Describes the store (name, version 1, the record and user tables) and hands out one shared
 * Database built from that description on first request.
 */
package com.lorravan.smartthermometer.database;

import android.content.Context;

import com.app.query.Columns;
import com.app.query.Database;
import com.app.query.config.DatabaseConfig;
import com.lorravan.smartthermometer.database.tables.TemperatureRecordTable;
import com.lorravan.smartthermometer.database.tables.UserTable;

public class TemperatureDatabase implements DatabaseConfig {

    private TemperatureDatabase() {
    }

    /**
     * volatile so the unlocked check in getInstance never sees a half-built helper.
     */
    private static volatile Database instance;

    public static Database getInstance(Context context) {
        if (instance == null) {
            synchronized (TemperatureDatabase.class) {
                if (instance == null) {
                    // Only the application context is kept, so the lasting singleton does not hold
                    // on to a caller's Activity.
                    Context appCtx = context.getApplicationContext();
                    instance = new TemperatureDbHelper(appCtx, new TemperatureDatabase());
                }
            }
        }

        return instance;
    }

    @Override
    public String getDatabaseName() {
        return "TemperatureDb";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    private static final Columns[] tables = {
            new TemperatureRecordTable(),
            new UserTable()
    };

    @Override
    public Columns[] getTables() {
        return tables;
    }

}
