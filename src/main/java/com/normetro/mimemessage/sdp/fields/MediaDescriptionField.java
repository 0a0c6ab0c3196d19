/*
 * Models an SDP media line as media, port and protocol, followed by a list of format tokens.
 * getValue joins them with single spaces, and parseValue fills them back from text.
 */
package com.normetro.mimemessage.sdp.fields;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * "m=media port proto fmt ...", the line that opens a media description.
 */
public class MediaDescriptionField extends SDPField {
	private String m_media = "";
	/**
	 * The port is kept as text, so a parsed port is written back exactly as it was read.
	 */
	private String m_port = "0";
	private String m_protocol = "RTP/AVP";
	private final List<String> m_formats = new ArrayList<String>();

	public MediaDescriptionField() {
		super("m", null);
	}

	public void setMedia(final String media) {
		m_media = media;
	}

	public void setPort(final int port) {
		m_port = String.valueOf(port);
	}

	public void addFormat(final String format) {
		m_formats.add(format);
	}

	@Override
	public String getValue() {
		final StringBuilder sb = new StringBuilder();
		sb.append(m_media).append(' ').append(m_port).append(' ').append(m_protocol);
		for (final String f : m_formats) {
			sb.append(' ').append(f);
		}
		return sb.toString();
	}

	@Override
	protected void parseValue(final String value) throws ParseException {
		final String[] parts = split(value, 3);
		m_media = parts[0];
		m_port = parts[1];
		m_protocol = parts[2];
		// Clearing first drops formats from an earlier parse or from addFormat calls; for example,
		// "audio 49170 RTP/AVP 0 8" leaves the formats 0 and 8.
		m_formats.clear();
		for (int i = 3; i < parts.length; i++) {
			m_formats.add(parts[i]);
		}
	}
}
