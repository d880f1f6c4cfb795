package com.app.query.builder;

import com.app.query.Columns.Column;

public abstract class Clause {

	/**
	 * Subclasses render the column through its string form in toSql.
	 */
	protected Column column;
	/**
	 * Already formatted text bound to this clause's placeholder; null when a null Integer or Long
	 * was given.
	 */
	protected String value;
	
	public Clause (Column column, String value) {
		this.column = column;
		this.value = value;
	}

	/**
	 * return the SQL fragment of this clause that precedes its placeholder, e.g "column="
	 */
	public abstract String toSql();
	
	String getValue() {
		return value;
	}
}
