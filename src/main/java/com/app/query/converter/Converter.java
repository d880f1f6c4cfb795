/*
 * Turns a value into query text: null stays null, anything else becomes its toString.
 */
package com.app.query.converter;

public abstract class Converter<J,S> {

	public String format(S value) {
		if (value == null)
			return null;
		
		return value.toString();
	}
}
