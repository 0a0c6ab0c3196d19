package com.normetro.rtsp.address;

import java.text.ParseException;

/**
 * An RTSP URI, checked as the HTTP one is.
 */
public class URIImpl extends com.normetro.http.address.URIImpl implements URI {

	public URIImpl(String uri) throws ParseException {
		super(uri);
	}
}
