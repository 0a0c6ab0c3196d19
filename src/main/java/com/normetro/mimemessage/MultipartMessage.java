/*
 * Splits a multipart body at its "--boundary" lines into PartMessages, parsing each part as it is
 * found, and writes them back between delimiter lines ending with the closing one. parse must run
 * before getParts or encode, since m_parts stays null until then.
 */
package com.normetro.mimemessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart body: the PartMessages between "--boundary" lines, up to the
 * closing "--boundary--".
 */
public class MultipartMessage extends MIMEMessage {
	private final String m_boundary;
	private List<PartMessage> m_parts;

	public MultipartMessage(final String message, final String boundary) {
		super(message);
		m_boundary = boundary;
	}

	public List<PartMessage> getParts() {
		return m_parts;
	}

	@Override
	public String encode() {
		final StringBuilder sb = new StringBuilder();
		for (final PartMessage p : m_parts) {
			sb.append("--").append(m_boundary).append("\r\n").append(p.encode()).append("\r\n");
		}
		return sb.append("--").append(m_boundary).append("--\r\n").toString();
	}

	@Override
	protected void parse() throws ParseException {
		final String delimiter = "--" + m_boundary;
		int start = m_message.indexOf(delimiter);
		if (start < 0) {
			throw new ParseException("multipart body without boundary " + m_boundary, 0);
		}
		m_parts = new ArrayList<PartMessage>();
		// The loop stops at a delimiter followed by "--", which is the closing one. Text before
		// the first delimiter and after the closing one is dropped.
		while (!m_message.startsWith("--", start + delimiter.length())) {
			// When no '\n' follows the delimiter, indexOf gives -1 and partStart is 0; the next
			// line treats that case as an unclosed body.
			final int partStart = m_message.indexOf('\n', start) + 1;
			final int next = partStart == 0 ? -1 : m_message.indexOf(delimiter, partStart);
			if (next < 0) {
				throw new ParseException("multipart body not closed", start);
			}
			// the line break before the delimiter belongs to the delimiter
			final int partEnd = m_message.startsWith("\r\n", next - 2) ? next - 2 : next - 1;
			// For example, "--b\r\nX\r\n--b--" gives partStart 5, next 8 and partEnd 6, so the
			// part is "X". Math.max gives an empty part when a delimiter follows at once.
			final PartMessage part = new PartMessage(m_message.substring(partStart, Math.max(partStart, partEnd)));
			part.parse();
			m_parts.add(part);
			start = next;
		}
	}
}
