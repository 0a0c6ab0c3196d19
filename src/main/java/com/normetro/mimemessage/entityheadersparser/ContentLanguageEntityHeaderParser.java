/*
 * Parses a Content-Language header into a ContentLanguageEntityHeaderList, making each tag its own
 * ContentLanguageEntityHeader whose Locale is built with the whole token as the language. Parsing
 * goes on until the next character is a carriage return, with commas separating tags.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.http.parser.TokenTypes;
import com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeaderList;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;
import java.util.Locale;

public class ContentLanguageEntityHeaderParser extends EntityHeaderParser {

	public ContentLanguageEntityHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ContentLanguageEntityHeaderParser(String headerString) {
		super(headerString);
	}

	private EntityHeader parseLanguageTag() throws ParseException {
		ContentLanguageEntityHeader header;

		header = new ContentLanguageEntityHeader();
		// Skips whitespace before each tag, so "en, fr" reads the same as "en,fr".
		m_lexer.SPorHT();
		Token token = m_lexer.match(TokenTypes.ID);
		header.setContentLanguage(new Locale(
			token.getTokenValue()));

		return header;
	}

	@Override
	public EntityHeader parse() throws ParseException {

		int flag = EntityHeaderParser.flag;

		ContentLanguageEntityHeaderList contentLanguages;

		contentLanguages = new ContentLanguageEntityHeaderList();
		headerName(2051);
		languages:
		while (m_lexer.lookAhead(0) != '\r') {
			contentLanguages.add(parseLanguageTag());
			while (m_lexer.lookAhead(0) == ',') {
				m_lexer.match(',');
				contentLanguages.add(parseLanguageTag());
				if (flag != 0) {
					break languages;
				}
			}
		}
		m_lexer.trailingWS();

		return contentLanguages;
	}
}
