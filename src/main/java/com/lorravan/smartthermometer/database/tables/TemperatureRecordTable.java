/*
 * Maps TemperatureRecord objects to and from the TemperatureRecord SQL table. The enum order _id,
 * TIMESTAMP, USERID, VALUE fixes the slot of each column in every array here: defaultValues and
 * readValues fill slots 0 to 3 in that order, bindValues binds them to insert positions 1 to 4,
 * and fromCursor reads cursor columns 0 to 3 by position. The Object-taking overrides cast to
 * TemperatureRecord and pass on to typed helpers, so any other type throws ClassCastException.
 */
package com.lorravan.smartthermometer.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.app.query.Columns;
import com.app.query.builder.QueryBuilder;
import com.app.query.converter.IntegerConverter;
import com.app.query.converter.LongConverter;
import com.lorravan.smartthermometer.database.TemperatureRecord;

public class TemperatureRecordTable extends Columns {

    public enum TemperatureRecordColumn implements Column {
        _id,
        TIMESTAMP,
        USERID,
        VALUE
	}

    /**
     * Every version gets null, so no upgrade SQL is supplied for this table.
     */
    @Override
    public String getUpgradeSql(int n, int dbVersion) {
        switch (dbVersion) {
        default:
            return null;
        }
    }

    @Override
    public Column[] getColumns() {
        return TemperatureRecordColumn.values();
    }

    @Override
    public Column getIdColumn() {
        return TemperatureRecordColumn._id;
    }

    @Override
    public String getCreateSql() {
        // Columns are declared in enum order; fromCursor reads by position and so expects a cursor
        // with this same order.
        return "CREATE TABLE IF NOT EXISTS TemperatureRecord(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "TIMESTAMP INTEGER NOT NULL," +
            "USERID INTEGER NOT NULL," +
            "VALUE INTEGER NOT NULL" +
            ")";
    }

    @Override
    public String getDropSql() {
        return "DROP TABLE IF EXISTS TemperatureRecord";
    }

    @Override
    public String getTableName() {
        return "TemperatureRecord";
    }

    @Override
    public String[] defaultValues() {
        String[] values = new String[getColumns().length];
        TemperatureRecord instance = new TemperatureRecord();

        //values of a freshly created record, used for columns missing from a cursor
        values[0] = LongConverter.INSTANCE.format(instance.getId());
        values[1] = LongConverter.INSTANCE.format(instance.getTimestamp());
        values[2] = LongConverter.INSTANCE.format(instance.getUserId());
        values[3] = IntegerConverter.INSTANCE.format(instance.getValue());

        return values;
    }


    @Override
    public Object readObject(Cursor cursor) {
        return fromCursor(cursor);
    }

    @Override
    public String[] readValues(Cursor cursor) {
        // Looks each column up by name rather than by position, so a cursor with fewer or
        // reordered columns still works; a column absent from it (index -1) falls back to the
        // fresh-record default.
        String[] escaped = new String[getColumns().length];
        String[] defaults = defaultValues();

        int colId = -1;
        colId = cursor.getColumnIndex("_id");
        escaped[0] = colId < 0 ? defaults[0] : LongConverter.INSTANCE.format(readLong(cursor, colId));
        colId = cursor.getColumnIndex("TIMESTAMP");
        escaped[1] = colId < 0 ? defaults[1] : LongConverter.INSTANCE.format(readLong(cursor, colId));
        colId = cursor.getColumnIndex("USERID");
        escaped[2] = colId < 0 ? defaults[2] : LongConverter.INSTANCE.format(readLong(cursor, colId));
        colId = cursor.getColumnIndex("VALUE");
        escaped[3] = colId < 0 ? defaults[3] : IntegerConverter.INSTANCE.format(readInt(cursor, colId));

        return escaped;
    }

    /**
     * args follows the enum slot order, and InsertHelper counts from 1, so slot 0 binds at
     * position 1 and slot 3 at position 4. A null slot binds SQL NULL; for _id, an INTEGER PRIMARY
     * KEY, SQLite then assigns a new row id.
     */
    @Override
    public void bindValues(DatabaseUtils.InsertHelper ih, String[] args) {
        if (args[0] == null) {
            ih.bindNull(1);
        } else {
            ih.bind(1, LongConverter.INSTANCE.parse(args[0]));
        }
        if (args[1] == null) {
            ih.bindNull(2);
        } else {
            ih.bind(2, LongConverter.INSTANCE.parse(args[1]));
        }
        if (args[2] == null) {
            ih.bindNull(3);
        } else {
            ih.bind(3, LongConverter.INSTANCE.parse(args[2]));
        }
        if (args[3] == null) {
            ih.bindNull(4);
        } else {
            ih.bind(4, IntegerConverter.INSTANCE.parse(args[3]));
        }
    }

    public long getRecordId(TemperatureRecord record) {
        return record.getId();
    }

    @Override
    public long getId(Object m) {
        return getRecordId((TemperatureRecord) m);
    }
    @Override
    public ContentValues contentValuesOf(Object m) {
        return toContentValues((TemperatureRecord) m);
    }

    public void setRecordId(TemperatureRecord r, long id) {
        r.setId(id);
    }
    @Override
    public void setId(Object m, long val) {
        setRecordId((TemperatureRecord) m, val);
    }
    @Override
    public QueryBuilder whereChanged(QueryBuilder qb, Object m) {
        return putChangedFields(qb, (TemperatureRecord) m);
    }

    /**
     * Puts all four fields, _id included, so an unsaved record carries _id 0.
     */
    public ContentValues toContentValues(TemperatureRecord val) {
        ContentValues cv = new ContentValues();
        cv.put("_id", val.getId());
        cv.put("TIMESTAMP", val.getTimestamp());
        cv.put("USERID", val.getUserId());
        cv.put("VALUE", val.getValue());
        return cv;
    }

    /**
     * Reads by position 0 to 3, unlike readValues, so the cursor must hold the columns in table
     * order starting at _id.
     */
    public TemperatureRecord fromCursor(Cursor c) {
        TemperatureRecord val = new TemperatureRecord();
        val.setId(c.getLong(0));
        val.setTimestamp(c.getLong(1));
        val.setUserId(c.getLong(2));
        val.setValue(c.getInt(3));
        return val;
    }

    /**
     * Adds an equality filter for each field that differs from a fresh record's value, which is 0
     * for all four. Example: id 0, timestamp 1000, userId 5, value 37 adds TIMESTAMP, USERID and
     * VALUE filters but none for _id; a field truly equal to 0 can never be filtered on.
     */
    public QueryBuilder putChangedFields(QueryBuilder qb, TemperatureRecord val) {
        TemperatureRecord defaults = new TemperatureRecord();
        if (val.getId() != defaults.getId()) {
            qb = qb.whereEqual(TemperatureRecordColumn._id, LongConverter.INSTANCE.format(val.getId()));
        }
        if (val.getTimestamp() != defaults.getTimestamp()) {
            qb = qb.whereEqual(TemperatureRecordColumn.TIMESTAMP, LongConverter.INSTANCE.format(val.getTimestamp()));
        }
        if (val.getUserId() != defaults.getUserId()) {
            qb = qb.whereEqual(TemperatureRecordColumn.USERID, LongConverter.INSTANCE.format(val.getUserId()));
        }
        if (val.getValue() != defaults.getValue()) {
            qb = qb.whereEqual(TemperatureRecordColumn.VALUE, IntegerConverter.INSTANCE.format(val.getValue()));
        }

        return qb;
    }
}
