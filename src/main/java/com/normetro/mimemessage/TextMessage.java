/*
 * Treats the body as plain text: parsing does nothing and encoding returns the stored text
 * unchanged.
 */
package com.normetro.mimemessage;

import java.text.ParseException;

public class TextMessage extends MIMEMessage {
	public TextMessage(final String message) {
		super(message);
	}

	@Override
	public String encode() {
		return m_message;
	}

	@Override
	protected void parse() throws ParseException {
	}

}
