/*
 * Collects equality conditions and runs them as one parameterised query through the Queryable
 * passed to the constructor. Each whereEqual call appends a clause and returns the same builder,
 * so calls chain. execute joins the clauses into a selection with one "?" per clause and passes
 * the clause values as arguments in the same order.
 */
package com.app.query.builder;

import android.database.Cursor;

import com.app.query.Columns.Column;
import com.app.query.Queryable;
import com.app.query.converter.IntegerConverter;
import com.app.query.converter.LongConverter;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private static final String TAG = QueryBuilder.class.getName();

    private List<Clause> clauses = new ArrayList<Clause>();
    private Queryable<T> queryable;
	
	public QueryBuilder(Queryable<T> queryable) {
    	this.queryable = queryable;
	}

	/**
	 * get the selection arguments, one per clause
	 */
	private String[] getArgs() {
		// Index i matches the i-th "?" from buildSelection, since both walk clauses in insertion
		// order.
		String[] args = new String[clauses.size()];
		
		for (int i = 0; i < args.length; i++)
			args[i] = clauses.get(i).getValue();
		
		return args;
	}
	
	private String buildSelection() {
		StringBuilder selection = new StringBuilder();

		for (Clause clause : clauses) {
			selection.append(" AND ");
            selection.append(clause.toSql() + "?");
		}

        // Each fragment gets the five-character " AND " prefix and substring(5) drops the first
        // one; for clauses on a and b the builder holds " AND a=? AND b=?" and returns "a=? AND
        // b=?".
        return selection.toString().substring(5);
	}
	
	public Cursor execute() {
		return queryable.query(buildSelection(), getArgs());
	}
	
	public QueryBuilder<T> whereEqual(Column column, Integer value) {
		clauses.add(new EqualClause(column, IntegerConverter.INSTANCE.format(value)));
		
		return this;
	}

    public QueryBuilder<T> whereEqual(Column column, Long value) {
        clauses.add(new EqualClause(column, LongConverter.INSTANCE.format(value)));

        return this;
    }

    public QueryBuilder<T> whereEqual(Column column, String value) {
        clauses.add(new EqualClause(column, value));

        return this;
    }
}
