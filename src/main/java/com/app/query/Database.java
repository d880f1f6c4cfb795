package com.app.query;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.query.config.DatabaseConfig;

/**
 * Opens the database that a DatabaseConfig describes and creates its tables.
 */
public abstract class Database extends SQLiteOpenHelper {

	public enum UpgradeStrategy {
		DROP_CREATE
	}

	private final DatabaseConfig config;

	public Database(Context context, DatabaseConfig config) {
		super(context, config.getDatabaseName(), null, config.getDatabaseVersion());
		this.config = config;
	}

	public abstract UpgradeStrategy getUpgradeStrategy();

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Columns table : config.getTables())
			db.execSQL(table.getCreateSql());
	}

	/**
	 * DROP_CREATE drops every table and creates it again, so the stored rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (getUpgradeStrategy() == UpgradeStrategy.DROP_CREATE) {
			for (Columns table : config.getTables())
				db.execSQL(table.getDropSql());
			onCreate(db);
		}
	}
}
