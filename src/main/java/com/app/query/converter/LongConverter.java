/*
 * Long converter: convert returns its input, and parse reads decimal text through Long.valueOf,
 * throwing NumberFormatException on bad text.
 */
package com.app.query.converter;

public class LongConverter extends Converter<Long, Long> {

    public static final LongConverter INSTANCE = new LongConverter();

    public Long convert(Long value) {
        return value;
    }

    public Long parse(String s) {
        return Long.valueOf(s);
    }
}
