/*
 * Parses a Content-Transfer-Encoding header: the single identifier after the colon, such as
 * base64, becomes the encoding; no parameters are read.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.http.parser.TokenTypes;
import com.normetro.mimemessage.entityheaders.ContentTransferEncodingEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

public class ContentTransferEncodingEntityHeaderParser extends EntityHeaderParser {

	public ContentTransferEncodingEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ContentTransferEncodingEntityHeaderParser(String headerString) {
		super(headerString);
	}

	@Override
	public EntityHeader parse() throws ParseException {

		headerName(2052);

		ContentTransferEncodingEntityHeader header;

		header = new ContentTransferEncodingEntityHeader();
		header.setEncoding(m_lexer.match(TokenTypes.ID).getTokenValue());
		m_lexer.trailingWS();

		return header;
	}
}
