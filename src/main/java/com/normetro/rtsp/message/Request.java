/*
 * Keeps the request line beside the headers the superclass holds. Method, URI and version all go
 * through that line, and encode writes it before the headers.
 */
package com.normetro.rtsp.message;

import com.normetro.rtsp.address.URI;
import com.normetro.rtsp.header.impl.RequestLine;

/**
 * An RTSP request.
 */
public class Request extends Message {

	private RequestLine m_requestLine;

	public RequestLine getRequestLine() {
		return m_requestLine;
	}

	public void setRequestLine(RequestLine requestLine) {
		m_requestLine = requestLine;
	}

	public String getMethod() {
		// The request line must be set first, since every accessor here dereferences it.
		return m_requestLine.getMethod();
	}

	public URI getRequestURI() {
		return m_requestLine.getURI();
	}

	@Override
	public String getHTTPVersion() {
		return m_requestLine.getVersion();
	}

	@Override
	public void setHTTPVersion(String version) {
		m_requestLine.setVersion(version);
	}

	@Override
	public String encode() {
		return m_requestLine.encode() + super.encode();
	}
}
