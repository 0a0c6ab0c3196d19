/*
 * Stores the transfer-encoding mechanism exactly as given and returns it unchanged as the header
 * body.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * "Content-Transfer-Encoding: mechanism".
 */
public class ContentTransferEncodingEntityHeader extends EntityHeader {
	public static final String NAME = "Content-Transfer-Encoding";

	private String m_encoding;

	public ContentTransferEncodingEntityHeader() {
		super(NAME);
	}

	public void setEncoding(final String encoding) {
		m_encoding = encoding;
	}

	@Override
	protected String encodeBody() {
		// Returns null when setEncoding was never called; the mechanism is not checked or
		// normalised here.
		return m_encoding;
	}
}
