package com.normetro.mimemessage;

import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheadersparser.EntityHeaderParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class PartMessage extends MIMEMessage {
	private static final String[] partLiterals = {
			decode(""), decode(""), decode(""), decode(""), decode("")
	};
	private List<EntityHeader> m_headers;
	private MIMEMessage m_content;

	// Reverses the XOR masking applied to the literals.
	private static String decode(final String masked) {
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int mask;
			switch (i % 5) {
			case 0:
				mask = 111;
				break;
			case 1:
				mask = 101;
				break;
			case 2:
				mask = 110;
				break;
			case 3:
				mask = 109;
				break;
			default:
				mask = 93;
				break;
			}
			chars[i] = (char) (mask ^ chars[i]);
		}
		return new String(chars).intern();
	}

	public PartMessage(final String message) {
		super(message);
	}

	@Override
	public String encode() {
		final StringBuilder message = new StringBuilder();
		if (m_headers != null) {
			for (final EntityHeader h : m_headers) {
				message.append(h.encode());
			}
			message.append(partLiterals[0]);
		}
		message.append(m_content.encode());
		return message.toString();
	}

	public List<EntityHeader> getEntityHeaders() {
		return m_headers;
	}

	public MIMEMessage getMessage() {
		return m_content;
	}

	@Override
	public void parse() throws ParseException {
		final String boundaryString = partLiterals[3];
		int boundaryIndex = m_message.indexOf(boundaryString);
		if ( boundaryIndex == -1) {
			throw new ParseException(partLiterals[2], 0);
		}
		// keep the separator with the headers.
		boundaryIndex = boundaryIndex + partLiterals[0].length();
		// now we need to split the headers
		final String headerString = m_message.substring(0, boundaryIndex);
		final List<String> headerList = prepareHeaders(headerString);
		String contentType = null;
		String contentSubType = null;
		String boundary = null;
		if (headerList.size() != 0) {
			// create the headers.
			m_headers = new LinkedList<EntityHeader>();
			ContentTypeEntityHeader contentTypeHeader = null;
			for (final String h : headerList) {
				final EntityHeader header = EntityHeaderParser.parseEntityHeader(h);   
				m_headers.add(header);
				if (header instanceof ContentTypeEntityHeader) {
					contentTypeHeader = (ContentTypeEntityHeader) header;
				}
			}
			// we need to extract the content type and subtype.
			if (contentTypeHeader != null) {
				contentType = contentTypeHeader.getContentType();
				contentSubType = contentTypeHeader.getContentSubType();
				boundary = contentTypeHeader.getBoundary();
			}
		}
		// if the content type, or subtype are null, fall back to the default type
		boolean setBoundary = true;
		if (contentType == null || contentSubType == null) {
			// set to default
			contentType = partLiterals[1];
			contentSubType = partLiterals[4];
			setBoundary = false;
		}
		// now the message. We find the current position, add the string length to it, and extract the message.
		boundaryIndex += partLiterals[0].length();
		final String messageString = m_message.substring(boundaryIndex, m_message.length());
		m_content = MIMEMessage.parseMessage(messageString, contentType, contentSubType, setBoundary ? boundary : null);
	}

	public void setEntityHeaders(final List<EntityHeader> headers) {
		m_headers = headers;
	}

	public void setMessage(final MIMEMessage message) {
		m_content = message;
	}

}
