/*
 * Same wiring as for records, but for users: the shared TemperatureDatabase instance plus a new
 * UserTable mapping each time getTable is called.
 */
package com.lorravan.smartthermometer.database.tables;

import android.content.Context;

import com.app.query.Columns;
import com.app.query.Database;
import com.app.query.Queryable;
import com.lorravan.smartthermometer.database.TemperatureDatabase;
import com.lorravan.smartthermometer.database.User;

public class UserManager extends Queryable<User> {

    public UserManager(Context ctx) {
        super(ctx);
    }

    @Override
    public Database getDatabase(Context context) {
        return TemperatureDatabase.getInstance(context);
    }

    @Override
    public Columns getTable() {
        return new UserTable();
    }

}
