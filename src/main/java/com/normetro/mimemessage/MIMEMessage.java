package com.normetro.mimemessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A MIME body. parseMessage picks the class for a content type and parses
 * the text into it; encode gives the text back.
 */
public abstract class MIMEMessage {
	protected String m_message;

	public MIMEMessage() {
	}

	public MIMEMessage(final String message) {
		m_message = message;
	}

	public abstract String encode();

	protected abstract void parse() throws ParseException;

	@Override
	public String toString() {
		return encode();
	}

	/**
	 * Splits text into its non-empty lines, each ended by CRLF as the header
	 * parsers expect.
	 */
	protected List<String> prepareHeaders(final String text) {
		final List<String> lines = new ArrayList<String>();
		for (final String line : text.split("\r?\n")) {
			if (line.length() > 0) {
				lines.add(line + "\r\n");
			}
		}
		return lines;
	}

	/**
	 * Parses a body: application/sdp gives an SDPMessage, a multipart type
	 * with a boundary a MultipartMessage of PartMessages, anything else a
	 * TextMessage.
	 */
	public static MIMEMessage parseMessage(final String text, final String type, final String subtype,
			final String boundary) throws ParseException {
		final MIMEMessage message;
		if ("application".equalsIgnoreCase(type) && "sdp".equalsIgnoreCase(subtype)) {
			message = new SDPMessage(text);
		}
		else if ("multipart".equalsIgnoreCase(type) && boundary != null) {
			message = new MultipartMessage(text, boundary);
		}
		else {
			message = new TextMessage(text);
		}
		message.parse();
		return message;
	}
}
