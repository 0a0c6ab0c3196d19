package com.normetro.mimemessage.entityheadersparser;

/**
 * A token read by the entity-header {@link Lexer}.
 */
public class Token extends com.normetro.http.parser.Token {
	public Token(final String value, final int type) {
		super(value, type);
	}
}
