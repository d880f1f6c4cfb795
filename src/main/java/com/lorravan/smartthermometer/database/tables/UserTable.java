/*
 * Maps User objects to and from the User SQL table, with columns _id and USERNAME in enum order.
 * That order sets slots 0 and 1 in the arrays of defaultValues, readValues and bindValues, and the
 * positions fromCursor reads. The Object-taking overrides cast to User, so other types throw
 * ClassCastException.
 */
package com.lorravan.smartthermometer.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.app.query.Columns;
import com.app.query.builder.QueryBuilder;
import com.app.query.converter.LongConverter;
import com.app.query.converter.StringConverter;
import com.lorravan.smartthermometer.database.User;

public class UserTable extends Columns {

    public enum UserColumn implements Column {
        _id,
        USERNAME
	}

    /**
     * No upgrade SQL exists for any version; null is returned for all.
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
        return UserColumn.values();
    }

    @Override
    public Column getIdColumn() {
        return UserColumn._id;
    }

    /**
     * USERNAME is the only column without NOT NULL, so a user with no name can be stored.
     */
    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS User(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "USERNAME TEXT" +
            ")";
    }

    @Override
    public String getDropSql() {
        return "DROP TABLE IF EXISTS User";
    }

    @Override
    public String getTableName() {
        return "User";
    }

    @Override
    public String[] defaultValues() {
        String[] values = new String[getColumns().length];
        User instance = new User();

        //values of a freshly created user, used for columns missing from a cursor
        values[0] = LongConverter.INSTANCE.format(instance.getId());
        values[1] = StringConverter.INSTANCE.format(instance.getUsername());

        return values;
    }


    @Override
    public Object readObject(Cursor cursor) {
        return fromCursor(cursor);
    }

    @Override
    public String[] readValues(Cursor cursor) {
        // Columns are found by name; one the cursor lacks (index -1) gets the fresh-user default,
        // an id of 0 and the converter's text for a null username.
        String[] escaped = new String[getColumns().length];
        String[] defaults = defaultValues();

        int colId = -1;
        colId = cursor.getColumnIndex("_id");
        escaped[0] = colId < 0 ? defaults[0] : LongConverter.INSTANCE.format(readLong(cursor, colId));
        colId = cursor.getColumnIndex("USERNAME");
        escaped[1] = colId < 0 ? defaults[1] : StringConverter.INSTANCE.format(readString(cursor, colId));

        return escaped;
    }

    /**
     * Slot order must match the enum; binding is 1-based, so _id goes to position 1 and USERNAME
     * to 2. The username is passed through StringConverter.normalize rather than parsed, and a
     * null slot binds SQL NULL.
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
            ih.bind(2, StringConverter.INSTANCE.normalize(args[1]));
        }
    }

    public long getUserRowId(User user) {
        return user.getId();
    }

    @Override
    public long getId(Object m) {
        return getUserRowId((User) m);
    }
    @Override
    public ContentValues contentValuesOf(Object m) {
        return toContentValues((User) m);
    }

    public void setUserRowId(User u, long id) {
        u.setId(id);
    }
    @Override
    public void setId(Object m, long val) {
        setUserRowId((User) m, val);
    }
    @Override
    public QueryBuilder whereChanged(QueryBuilder qb, Object m) {
        return putChangedFields(qb, (User) m);
    }

    /**
     * Includes _id even when it is 0 for an unsaved user, and a null username is put as is.
     */
    public ContentValues toContentValues(User val) {
        ContentValues cv = new ContentValues();
        cv.put("_id", val.getId());
        cv.put("USERNAME", val.getUsername());
        return cv;
    }

    /**
     * Positional reads assume a cursor whose first two columns are _id and USERNAME, in that
     * order.
     */
    public User fromCursor(Cursor c) {
        User val = new User();
        val.setId(c.getLong(0));
        val.setUsername(c.getString(1));
        return val;
    }

    /**
     * Filters on _id only when it is not 0. The username test is a reference comparison against a
     * fresh user's null, so any non-null name, even an empty one, adds a USERNAME filter; for
     * example, id 0 with name "a" filters only on USERNAME.
     */
    public QueryBuilder putChangedFields(QueryBuilder qb, User val) {
        User defaults = new User();
        if (val.getId() != defaults.getId()) {
            qb = qb.whereEqual(UserColumn._id, LongConverter.INSTANCE.format(val.getId()));
        }
        if (val.getUsername() != defaults.getUsername()) {
            qb = qb.whereEqual(UserColumn.USERNAME, StringConverter.INSTANCE.format(val.getUsername()));
        }

        return qb;
    }
}
