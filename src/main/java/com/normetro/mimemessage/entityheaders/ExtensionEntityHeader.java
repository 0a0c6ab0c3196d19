package com.normetro.mimemessage.entityheaders;

/**
 * An entity header of any other name, kept as its text.
 */
public class ExtensionEntityHeader extends EntityHeader {
	private String m_value;

	public ExtensionEntityHeader(final String name) {
		super(name);
	}

	public void setValue(final String value) {
		m_value = value;
	}

	@Override
	protected String encodeBody() {
		return m_value;
	}
}
