package com.app.query.config;

import com.app.query.Columns;

/**
 * Describes one database: its file name, its schema version and every table it holds.
 */
public interface DatabaseConfig {

	String getDatabaseName();

	int getDatabaseVersion();

	Columns[] getTables();
}
