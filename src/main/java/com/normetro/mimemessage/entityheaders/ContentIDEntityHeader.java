/*
 * Holds the Content-ID value and returns it exactly as set, so any angle brackets must already be
 * part of the string.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * "Content-ID: &lt;id&gt;".
 */
public class ContentIDEntityHeader extends EntityHeader {
	public static final String NAME = "Content-ID";

	private String m_id;

	public ContentIDEntityHeader() {
		super(NAME);
	}

	public void setID(final String id) {
		m_id = id;
	}

	@Override
	protected String encodeBody() {
		return m_id;
	}
}
