/*
 * Unchecked query error carrying only a message, so callers need not declare it.
 */
package com.app.query.error;

public class QueryException extends RuntimeException{

	public QueryException(String detailMessage) {
		super(detailMessage);
	}

}
