/*
 * String converter whose format and normalize both return their argument unchanged, null included.
 */
package com.app.query.converter;

public class StringConverter extends Converter<String, String> {

	public static final StringConverter INSTANCE = new StringConverter();
	
	@Override
	public String format(String value) {
		return value;
	}

	public String normalize(String s) {
		return s;
	}

}
