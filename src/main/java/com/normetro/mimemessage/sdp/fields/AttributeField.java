/*
 * Holds the whole attribute text, including any ":value", as one raw value.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * "a=attribute" or "a=attribute:value".
 */
public class AttributeField extends SDPField {
	public AttributeField() {
		super("a", "");
	}

	public void setAttributeField(final String attribute) {
		m_value = attribute;
	}
}
