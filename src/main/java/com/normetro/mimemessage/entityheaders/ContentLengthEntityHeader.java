/*
 * Holds an integer length and returns it as the body text of a Content-Length entity header.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * "Content-Length: n".
 */
public class ContentLengthEntityHeader extends EntityHeader {
	public static final String NAME = "Content-Length";

	private int m_contentLength;

	public ContentLengthEntityHeader() {
		super(NAME);
	}

	public void setContentLength(final int contentLength) {
		m_contentLength = contentLength;
	}

	@Override
	protected String encodeBody() {
		// A length never set encodes as "0", the int default.
		return String.valueOf(m_contentLength);
	}
}
