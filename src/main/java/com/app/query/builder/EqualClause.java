/*
 * Equality condition whose SQL fragment is the column's string form followed by "=", ready for a
 * placeholder.
 */
package com.app.query.builder;

import com.app.query.Columns.Column;

public class EqualClause extends Clause{

	public EqualClause(Column column, String value) {
		super(column, value);
	}

	@Override
	public String toSql() {
		return column + "=";
	}

}
