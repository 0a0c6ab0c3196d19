/*
 * Parses a Content-Description header: after the header name and colon, everything up to the
 * carriage return becomes the description, then trailing whitespace is consumed.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentDescriptionEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

public class ContentDescriptionEntityHeaderParser extends EntityHeaderParser {

	public ContentDescriptionEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ContentDescriptionEntityHeaderParser(String headerString) {
		super(headerString);
	}

	@Override
	public EntityHeader parse() throws ParseException {

		// Matches the header-name token, then optional whitespace, the colon and more optional
		// whitespace.
		headerName(2057);

		ContentDescriptionEntityHeader header;

		header = new ContentDescriptionEntityHeader();
		header.setDescription(m_lexer.getString('\r'));
		m_lexer.trailingWS();

		return header;
	}
}
