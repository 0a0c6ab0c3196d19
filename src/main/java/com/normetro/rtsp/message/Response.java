/*
 * Keeps the status line beside the headers. The status line supplies the version and is encoded
 * first, so setStatusLine must be called before the other methods.
 */
package com.normetro.rtsp.message;

import com.normetro.rtsp.header.impl.StatusLine;

/**
 * An RTSP response.
 */
public class Response extends Message {

	private StatusLine m_statusLine;

	public void setStatusLine(StatusLine statusLine) {
		m_statusLine = statusLine;
	}

	@Override
	public String getHTTPVersion() {
		return m_statusLine.getVersion();
	}

	@Override
	public void setHTTPVersion(String version) {
		m_statusLine.setVersion(version);
	}

	@Override
	public String encode() {
		return m_statusLine.encode() + super.encode();
	}
}
