/*
 * Keeps a media type and subtype plus the inherited parameter list, and joins them into the
 * Content-Type header body; getBoundary reads the boundary parameter that multipart bodies are
 * split on.
 */
package com.normetro.mimemessage.entityheaders;

import com.normetro.mimemessage.util.QuotedObject;

/**
 * "Content-Type: type/subtype;parameters".
 */
public class ContentTypeEntityHeader extends ParametersEntityHeader {
	public static final String NAME = "Content-Type";

	private String m_type;
	private String m_subType;

	public ContentTypeEntityHeader() {
		super(NAME);
	}

	public String getContentType() {
		return m_type;
	}

	public String getContentSubType() {
		return m_subType;
	}

	public void setContentType(final String type) {
		m_type = type;
	}

	public void setContentSubType(final String subType) {
		m_subType = subType;
	}

	/**
	 * Returns the boundary parameter of a multipart type (quoted or not), or null.
	 */
	public String getBoundary() {
		final Object boundary = getParameterValue("boundary");
		// A quoted value is unwrapped through QuotedObject; any other value is cast to String, so
		// a null value stays null.
		return boundary instanceof QuotedObject ? ((QuotedObject) boundary).getAsString() : (String) boundary;
	}

	@Override
	protected String encodeBody() {
		// Example: type "multipart" and subtype "mixed" give "multipart/mixed", followed by ";"
		// and the encoded parameters only when some exist.
		return m_type + "/" + m_subType + (hasParameters() ? ";" + m_parameters.encode() : "");
	}
}
