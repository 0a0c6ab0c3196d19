package com.normetro.mimemessage.sdp.fields;

import java.text.ParseException;

/**
 * One line of an SDP body, "x=value". Fields with a known letter are parsed
 * into their own class; any other letter gives a plain field.
 */
public class SDPField {
	private final String m_name;
	protected String m_value;

	protected SDPField(final String name, final String value) {
		m_name = name;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public String getValue() {
		return m_value;
	}

	/**
	 * Takes the text after "x="; fields made of parts override it.
	 */
	protected void parseValue(final String value) throws ParseException {
		m_value = value;
	}

	public String encode() {
		return m_name + "=" + getValue() + "\r\n";
	}

	@Override
	public String toString() {
		return encode();
	}

	/**
	 * Splits a field value on spaces, refusing one of fewer than min parts.
	 */
	protected static String[] split(final String value, final int min) throws ParseException {
		final String[] parts = value.trim().split(" +");
		if (parts.length < min) {
			throw new ParseException("SDP field value has too few parts: " + value, 0);
		}
		return parts;
	}

	/**
	 * Parses a line of the form "x=value" (a trailing CRLF is dropped).
	 */
	public static SDPField parseField(final String line) throws ParseException {
		final String text = line.replaceAll("[\r\n]+$", "");
		if (text.indexOf('=') != 1) {
			throw new ParseException("not an SDP field: " + text, 0);
		}
		final String name = text.substring(0, 1);
		final SDPField field;
		switch (name.charAt(0)) {
		case 'v':
			field = new VersionField();
			break;
		case 'o':
			field = new OriginField();
			break;
		case 's':
			field = new SessionNameField();
			break;
		case 'c':
			field = new ConnectionField();
			break;
		case 't':
			field = new TimeField();
			break;
		case 'a':
			field = new AttributeField();
			break;
		case 'b':
			field = new BandwidthField();
			break;
		case 'm':
			field = new MediaDescriptionField();
			break;
		default:
			field = new SDPField(name, null);
			break;
		}
		field.parseValue(text.substring(2));
		return field;
	}
}
