/*
 * Stores the session name text as the field's value, empty until it is set.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * "s=name", the session name.
 */
public class SessionNameField extends SDPField {
	public SessionNameField() {
		super("s", "");
	}

	public void setSessionName(final String name) {
		m_value = name;
	}
}
