/*
 * Holds one transport of a Transport header as protocol, profile and an optional lower transport,
 * with its parameters kept by the superclass. ParserFactory builds these into a
 * TransportHeaderList, and encodeBody writes one back.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.TransportHeader;

/**
 * One transport of a Transport header: protocol/profile[/lower transport]
 * followed by its parameters.
 */
public class TransportHeaderImpl extends ParametersHeaderImpl implements TransportHeader {

	public static final String NAME = "Transport";

	private String m_protocol;

	private String m_profile;

	private String m_lowerTransport;

	public TransportHeaderImpl(String protocol, String profile, String lowerTransport) {
		super(NAME);
		m_protocol = protocol;
		m_profile = profile;
		m_lowerTransport = lowerTransport;
	}

	public String getLowerTransport() {
		return m_lowerTransport;
	}

	/**
	 * Takes the number before any dash in client_port: "8000-8001" and "8000" both give 8000, and
	 * a missing parameter or a non-numeric part gives -1.
	 */
	public int getClientPortLow() {
		String ports = getParameterAsString("client_port");
		if (ports == null) {
			return -1;
		}
		int dash = ports.indexOf('-');
		try {
			return Integer.parseInt(dash < 0 ? ports : ports.substring(0, dash));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String encodeBody() {
		return m_protocol + "/" + m_profile + (m_lowerTransport == null ? "" : "/" + m_lowerTransport)
			+ (hasParameters() ? ";" + m_parameters.encode() : "");
	}
}
