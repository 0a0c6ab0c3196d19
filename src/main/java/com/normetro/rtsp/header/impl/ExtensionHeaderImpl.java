package com.normetro.rtsp.header.impl;

import com.normetro.http.header.ExtensionHeader;

/**
 * An RTSP header this implementation does not know, kept as name and value.
 */
public class ExtensionHeaderImpl extends RTSPHeader implements ExtensionHeader {

	protected String m_value;

	public ExtensionHeaderImpl(String name) {
		super(name);
	}

	public void setValue(String value) {
		m_value = value;
	}

	protected String encodeBody() {
		return m_value;
	}
}
