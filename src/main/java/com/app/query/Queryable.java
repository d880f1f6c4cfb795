package com.app.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.query.builder.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table as objects of type T.
 */
public abstract class Queryable<T> {

	private final Context context;

	public Queryable(Context context) {
		this.context = context;
	}

	public abstract Database getDatabase(Context context);

	public abstract Columns getTable();

	private SQLiteDatabase db() {
		return getDatabase(context).getWritableDatabase();
	}

	private String idSelection() {
		return getTable().getIdColumn() + "=?";
	}

	/**
	 * All columns in table order, so the table's readObject can read them by position.
	 */
	public Cursor query(String selection, String[] args) {
		return db().query(getTable().getTableName(), null, selection, args, null, null, null);
	}

	public List<T> getAll() {
		return readAll(query(null, null));
	}

	/**
	 * Rows equal to every field of m that differs from a new object.
	 */
	@SuppressWarnings("unchecked")
	public List<T> find(T m) {
		return readAll(getTable().whereChanged(new QueryBuilder<T>(this), m).execute());
	}

	/**
	 * SQLite picks the id, which is then set on m.
	 */
	public void insert(T m) {
		ContentValues values = getTable().contentValuesOf(m);
		values.remove(getTable().getIdColumn().toString());
		getTable().setId(m, db().insert(getTable().getTableName(), null, values));
	}

	/**
	 * Rewrites the row with m's id; an object without an id yet is stored as a new row.
	 */
	public void update(T m) {
		long id = getTable().getId(m);
		if (id == 0) {
			insert(m);
			return;
		}
		db().update(getTable().getTableName(), getTable().contentValuesOf(m), idSelection(),
				new String[]{String.valueOf(id)});
	}

	public void delete(Long id) {
		db().delete(getTable().getTableName(), idSelection(), new String[]{String.valueOf(id)});
	}

	@SuppressWarnings("unchecked")
	private List<T> readAll(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			Columns table = getTable();
			while (cursor.moveToNext())
				list.add((T) table.readObject(cursor));
		} finally {
			cursor.close();
		}
		return list;
	}
}
