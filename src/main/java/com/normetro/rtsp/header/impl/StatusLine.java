package com.normetro.rtsp.header.impl;

/**
 * The first line of a response: version, status code and reason phrase.
 */
public class StatusLine {

	private String m_version;

	private int m_statusCode;

	private String m_reasonPhrase;

	public StatusLine(String version, int statusCode, String reasonPhrase) {
		m_version = version;
		m_statusCode = statusCode;
		m_reasonPhrase = reasonPhrase;
	}

	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		m_version = version;
	}

	public String encode() {
		return m_version + " " + m_statusCode + " " + m_reasonPhrase + "\r\n";
	}
}
