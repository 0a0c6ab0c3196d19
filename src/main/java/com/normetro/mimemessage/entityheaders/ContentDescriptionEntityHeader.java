/*
 * Carries a free-text Content-Description value and writes it unchanged as the header body.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * "Content-Description: text".
 */
public class ContentDescriptionEntityHeader extends EntityHeader {
	public static final String NAME = "Content-Description";

	/**
	 * Null until setDescription is called, and encodeBody then returns null.
	 */
	private String m_description;

	public ContentDescriptionEntityHeader() {
		super(NAME);
	}

	public void setDescription(final String description) {
		m_description = description;
	}

	@Override
	protected String encodeBody() {
		return m_description;
	}
}
