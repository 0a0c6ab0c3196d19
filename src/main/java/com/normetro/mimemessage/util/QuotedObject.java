package com.normetro.mimemessage.util;

/**
 * An entity-header parameter value given within double quotes; see the HTTP
 * class it extends.
 */
public class QuotedObject extends com.normetro.http.util.QuotedObject {
	public QuotedObject(final Object value) {
		super(value);
	}
}
