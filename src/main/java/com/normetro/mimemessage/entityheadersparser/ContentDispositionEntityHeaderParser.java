/*
 * Parses a Content-Disposition header: the header name and colon, one identifier as the
 * disposition type, then any ";"-introduced name=value parameters read straight into the header's
 * parameter list, and finally trailing whitespace.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.http.parser.TokenTypes;
import com.normetro.mimemessage.entityheaders.ContentDispositionEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

public class ContentDispositionEntityHeaderParser extends EntityParametersParser {

	public ContentDispositionEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ContentDispositionEntityHeaderParser(String headerString) {
		super(headerString);
	}

	@Override
	public EntityHeader parse() throws ParseException {

		headerName(2055);

		ContentDispositionEntityHeader header;

		header = new ContentDispositionEntityHeader();
		header.setDispositionType(m_lexer.match(TokenTypes.ID).getTokenValue());
		// Calls the inherited parse that takes a header, not this class's no-argument parse, so it
		// cannot recurse.
		super.parse(header);
		m_lexer.trailingWS();

		return header;
	}
}
