package com.normetro.rtsp.header;

import java.text.ParseException;

/**
 * An RTSP header with parameters (name=value pairs).
 */
public interface ParametersHeader extends Header {

	String getParameter(String name);

	void setParameter(String name, String value) throws ParseException;
}
