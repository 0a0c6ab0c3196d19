package com.normetro.rtsp.header.impl;

/**
 * The Session header: the session id and its parameters (timeout).
 */
public class SessionHeaderImpl extends ParametersHeaderImpl {

	public static final String NAME = "Session";

	private String m_sessionId;

	public SessionHeaderImpl(String sessionId) {
		super(NAME);
		m_sessionId = sessionId;
	}

	public String encodeBody() {
		return m_sessionId + (hasParameters() ? ";" + m_parameters.encode() : "");
	}
}
