package com.normetro.rtsp.util;

/**
 * The parameters of an RTSP header.
 */
public class NameValueList extends com.normetro.http.util.NameValueList {

	public NameValueList(String name, String separator) {
		super(name, separator);
	}

	/**
	 * Sets the value of the named pair; a quoted value read by the HTTP
	 * parameter reading is held as an RTSP QuotedObject.
	 */
	@Override
	public void setValue(String name, Object value) {
		if (value instanceof com.normetro.http.util.QuotedObject && !(value instanceof QuotedObject)) {
			value = new QuotedObject(((com.normetro.http.util.QuotedObject) value).getValue());
		}
		super.setValue(name, value);
	}
}
