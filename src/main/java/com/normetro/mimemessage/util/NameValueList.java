package com.normetro.mimemessage.util;

/**
 * The parameters of an entity header; see the HTTP list it extends.
 */
public class NameValueList extends com.normetro.http.util.NameValueList {
	public NameValueList(final String name, final String separator) {
		super(name, separator);
	}
}
