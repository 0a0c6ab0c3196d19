package com.normetro.rtsp.util;

/**
 * The parameters of an RTSP header.
 */
public class NameValueList extends com.normetro.http.util.NameValueList {

	public NameValueList(String name, String separator) {
		super(name, separator);
	}
}
