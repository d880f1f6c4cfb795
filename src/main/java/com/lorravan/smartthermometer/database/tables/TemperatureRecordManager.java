/*
 * Gives the query library's Queryable what it needs to work on temperature records: the shared
 * database from TemperatureDatabase and the column mapping of TemperatureRecordTable, with a fresh
 * table object made on each getTable call.
 */
package com.lorravan.smartthermometer.database.tables;

import android.content.Context;

import com.app.query.Columns;
import com.app.query.Database;
import com.app.query.Queryable;
import com.lorravan.smartthermometer.database.TemperatureDatabase;
import com.lorravan.smartthermometer.database.TemperatureRecord;

public class TemperatureRecordManager extends Queryable<TemperatureRecord> {

    public TemperatureRecordManager(Context ctx) {
        super(ctx);
    }

    @Override
    public Database getDatabase(Context context) {
        return TemperatureDatabase.getInstance(context);
    }

    @Override
    public Columns getTable() {
        return new TemperatureRecordTable();
    }

}
