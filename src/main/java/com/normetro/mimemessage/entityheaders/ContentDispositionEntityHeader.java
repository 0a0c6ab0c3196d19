/*
 * Writes the Content-Disposition body as the disposition type, then ';' and the encoded
 * parameters, but only when the inherited parameter list holds any.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * "Content-Disposition: type;parameters".
 */
public class ContentDispositionEntityHeader extends ParametersEntityHeader {
	public static final String NAME = "Content-Disposition";

	/**
	 * If never set, it is null, and the string concatenation in encodeBody writes "null".
	 */
	private String m_dispositionType;

	public ContentDispositionEntityHeader() {
		super(NAME);
	}

	public void setDispositionType(final String dispositionType) {
		m_dispositionType = dispositionType;
	}

	@Override
	protected String encodeBody() {
		return m_dispositionType + (hasParameters() ? ";" + m_parameters.encode() : "");
	}
}
