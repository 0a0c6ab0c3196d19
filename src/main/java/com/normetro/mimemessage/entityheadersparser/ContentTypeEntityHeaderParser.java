/*
 * Parses a Content-Type header as type "/" subtype followed by ";" parameters, so "text/plain;
 * charset=us-ascii" gives type text, subtype plain and the parameter charset with value us-ascii,
 * then consumes trailing whitespace.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.http.parser.TokenTypes;
import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.rtsp.header.impl.RTSPHeader;

import java.text.ParseException;

public class ContentTypeEntityHeaderParser extends EntityParametersParser {

	public ContentTypeEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ContentTypeEntityHeaderParser(String headerString) {
		super(headerString);
	}

	@Override
	public EntityHeader parse() throws ParseException {

		int flag = EntityHeaderParser.flag;

		headerName(2054);
		Token type = m_lexer.match(TokenTypes.ID);
		// Allows whitespace between the type and the slash.
		m_lexer.SPorHT();
		ContentTypeEntityHeader header;

		header = new ContentTypeEntityHeader();
		header.setContentType(type.getTokenValue());
		m_lexer.match('/');
		Token subType = m_lexer.match(TokenTypes.ID);
		try {
			header.setContentSubType(subType.getTokenValue());
			// Fills the header's parameter list from the rest of the line, using the inherited
			// parse that takes a header.
			super.parse(header);
			m_lexer.trailingWS();
		}
		catch (ParseException e) {
			throw e;
		}
		if (flag != 0) {
			RTSPHeader.flag = !RTSPHeader.flag;
		}

		return header;
	}
}
