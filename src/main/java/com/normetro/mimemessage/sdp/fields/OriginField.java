/*
 * Holds the six parts of an SDP origin line as strings with default values. The setters turn the
 * numeric session id and version into text and pick the address type from the address, and
 * getValue joins all six with spaces.
 */
package com.normetro.mimemessage.sdp.fields;

import java.text.ParseException;

/**
 * "o=username sess-id sess-version nettype addrtype unicast-address".
 */
public class OriginField extends SDPField {
	private String m_username = "-";
	private String m_sessionId = "0";
	private String m_sessionVersion = "0";
	private String m_networkType = "IN";
	private String m_addressType = "IP4";
	private String m_address = "0.0.0.0";

	public OriginField() {
		super("o", null);
	}

	public void setSessionId(final long sessionId) {
		m_sessionId = String.valueOf(sessionId);
	}

	public void setSessionVersion(final long sessionVersion) {
		m_sessionVersion = String.valueOf(sessionVersion);
	}

	public void setAddress(final String address) {
		m_address = address;
		// A colon in the address selects IP6; any other address gives IP4.
		m_addressType = address.indexOf(':') >= 0 ? "IP6" : "IP4";
	}

	@Override
	public String getValue() {
		return m_username + " " + m_sessionId + " " + m_sessionVersion + " " + m_networkType + " "
				+ m_addressType + " " + m_address;
	}

	@Override
	protected void parseValue(final String value) throws ParseException {
		// At least six space-separated parts are needed; any beyond the sixth are dropped.
		final String[] parts = split(value, 6);
		m_username = parts[0];
		m_sessionId = parts[1];
		m_sessionVersion = parts[2];
		m_networkType = parts[3];
		m_addressType = parts[4];
		m_address = parts[5];
	}
}
