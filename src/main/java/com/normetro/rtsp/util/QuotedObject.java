/*
 * Quoted RTSP parameter value whose getAsURI parses the string form as an RTSP URI; NameValueList
 * wraps HTTP quoted values in it.
 */
package com.normetro.rtsp.util;

import com.normetro.rtsp.address.URI;
import com.normetro.rtsp.address.URIImpl;

import java.text.ParseException;

/**
 * A quoted RTSP parameter value.
 */
public class QuotedObject extends com.normetro.http.util.QuotedObject {

	public QuotedObject(Object value) {
		super(value);
	}

	@Override
	public URI getAsURI() throws ParseException {
		return new URIImpl(getAsString());
	}
}
