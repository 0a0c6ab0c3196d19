/*
 * Holds the three parts of an SDP connection line, defaulting to the IPv4 wildcard address, and
 * rebuilds them separated by spaces.
 */
package com.normetro.mimemessage.sdp.fields;

import java.text.ParseException;

/**
 * "c=nettype addrtype connection-address".
 */
public class ConnectionField extends SDPField {
	private String m_networkType = "IN";
	private String m_addressType = "IP4";
	private String m_address = "0.0.0.0";

	public ConnectionField() {
		super("c", null);
	}

	public void setAddress(final String address) {
		m_address = address;
		m_addressType = address.indexOf(':') >= 0 ? "IP6" : "IP4";
	}

	@Override
	public String getValue() {
		return m_networkType + " " + m_addressType + " " + m_address;
	}

	@Override
	protected void parseValue(final String value) throws ParseException {
		// Parts beyond the third are ignored.
		final String[] parts = split(value, 3);
		m_networkType = parts[0];
		m_addressType = parts[1];
		m_address = parts[2];
	}
}
