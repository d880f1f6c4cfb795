package com.app.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.app.query.builder.QueryBuilder;

/**
 * One table: its SQL, its columns and the mapping between its rows and model objects.
 */
public abstract class Columns {

	/**
	 * A column of a table; its SQL text is its string form, e.g. an enum constant's name.
	 */
	public interface Column {
	}

	public abstract String getUpgradeSql(int n, int dbVersion);

	public abstract Column[] getColumns();

	public abstract Column getIdColumn();

	public abstract String getCreateSql();

	public abstract String getDropSql();

	public abstract String getTableName();

	public abstract String[] defaultValues();

	public abstract Object readObject(Cursor cursor);

	public abstract String[] readValues(Cursor cursor);

	public abstract void bindValues(DatabaseUtils.InsertHelper ih, String[] args);

	public abstract long getId(Object m);

	public abstract ContentValues contentValuesOf(Object m);

	public abstract void setId(Object m, long val);

	public abstract QueryBuilder whereChanged(QueryBuilder qb, Object m);

	/**
	 * The three readers give null for a NULL column.
	 */
	protected Long readLong(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	protected Integer readInt(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	protected String readString(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}
}
