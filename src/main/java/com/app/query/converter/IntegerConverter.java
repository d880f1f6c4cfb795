/*
 * Integer converter: convert returns its input, and parse reads decimal text through
 * Integer.valueOf, throwing NumberFormatException on bad text.
 */
package com.app.query.converter;

public class IntegerConverter extends Converter<Integer, Integer> {

	public static final IntegerConverter INSTANCE = new IntegerConverter();
	
	public Integer convert(Integer value) {
		return value;
	}

	public Integer parse(String s) {
		return Integer.valueOf(s);
	}
}
