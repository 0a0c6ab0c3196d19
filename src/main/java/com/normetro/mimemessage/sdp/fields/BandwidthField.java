/*
 * Keeps an SDP bandwidth line as modifier and amount strings, written back as "modifier:amount".
 */
package com.normetro.mimemessage.sdp.fields;

import java.text.ParseException;

/**
 * "b=modifier:kilobits-per-second"; "AS" (application specific) unless parsed otherwise.
 */
public class BandwidthField extends SDPField {
	private String m_modifier = "AS";
	private String m_bandwidth = "0";

	public BandwidthField() {
		super("b", null);
	}

	public void setBandwidth(final int bandwidth) {
		m_bandwidth = String.valueOf(bandwidth);
	}

	@Override
	public String getValue() {
		return m_modifier + ":" + m_bandwidth;
	}

	@Override
	protected void parseValue(final String value) throws ParseException {
		final int colon = value.indexOf(':');
		// Checking for a colon below index 1 rejects both a missing colon and an empty modifier
		// such as ":64"; the text after the colon is kept unchecked.
		if (colon < 1) {
			throw new ParseException("SDP bandwidth without modifier: " + value, 0);
		}
		m_modifier = value.substring(0, colon);
		m_bandwidth = value.substring(colon + 1);
	}
}
