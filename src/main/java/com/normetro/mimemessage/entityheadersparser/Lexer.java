package com.normetro.mimemessage.entityheadersparser;

import java.text.ParseException;

/**
 * The HTTP lexer handing out entity-header {@link Token}s. A header-name id
 * (2051-2057) matches the name token, as the HTTP lexer's keyword ids do;
 * {@link EntityParserFactory} has already chosen the parser by that name.
 */
public class Lexer extends com.normetro.http.parser.Lexer {
	public Lexer(final String lexerName, final String buffer) {
		super(lexerName, buffer);
	}

	@Override
	public Token match(final int tokenType) throws ParseException {
		return (Token) super.match(tokenType);
	}

	@Override
	public Token getMatch() {
		return (Token) super.getMatch();
	}

	@Override
	protected Token createToken(final String value, final int type) {
		return new Token(value, type);
	}
}
