/*
 * Parses a Content-ID header, which must start with '<': the text up to '>' is read and stored
 * with the angle brackets put back, so "<part1@host>" is stored as "<part1@host>" rather than
 * without the brackets.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentIDEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.rtsp.header.impl.RTSPHeader;

import java.text.ParseException;

public class ContentIDEntityHeaderParser extends EntityHeaderParser {

	public ContentIDEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ContentIDEntityHeaderParser(String headerString) {
		super(headerString);
	}

	@Override
	public EntityHeader parse() throws ParseException {

		int flag = EntityHeaderParser.flag;

		headerName(2056);

		ContentIDEntityHeader header;

		header = new ContentIDEntityHeader();
		m_lexer.match('<');
		String contentID = m_lexer.getString('>');
		try {
			header.setID("<" + contentID + ">");
			m_lexer.trailingWS();
		}
		catch (ParseException e) {
			throw e;
		}

		if (RTSPHeader.flag) {
			flag++;
			EntityHeaderParser.flag = flag;
		}

		return header;
	}
}
