/*
 * Holds a request's method, URI and version and writes them as one CRLF-terminated line.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.address.URI;

/**
 * The first line of a request: method, URI and version.
 */
public class RequestLine {

	private String m_method;

	private URI m_uri;

	private String m_version;

	public RequestLine(String method, URI uri, String version) {
		m_method = method;
		m_uri = uri;
		m_version = version;
	}

	public String getMethod() {
		return m_method;
	}

	public URI getURI() {
		return m_uri;
	}

	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		m_version = version;
	}

	public String encode() {
		// The URI is written through its toString form; only the version can change after
		// construction.
		return m_method + " " + m_uri + " " + m_version + "\r\n";
	}
}
