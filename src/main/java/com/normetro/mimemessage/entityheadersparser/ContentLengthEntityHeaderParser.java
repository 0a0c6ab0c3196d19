/*
 * Parses a Content-Length header: the digits read by the lexer go through Integer.parseInt, so a
 * value above Integer.MAX_VALUE throws an unchecked NumberFormatException rather than a
 * ParseException.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentLengthEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

public class ContentLengthEntityHeaderParser extends EntityHeaderParser {

	public ContentLengthEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ContentLengthEntityHeaderParser(String headerString) {
		super(headerString);
	}

	@Override
	public EntityHeader parse() throws ParseException {

		ContentLengthEntityHeader header;

		header = new ContentLengthEntityHeader();
		headerName(2053);
		header.setContentLength(Integer.parseInt(m_lexer.number()));
		m_lexer.trailingWS();

		return header;
	}
}
