/*
 * Splits a status line into version, numeric code and reason. The reason is the trimmed rest of
 * the line and may be empty.
 */
package com.normetro.rtsp.parser;

import com.normetro.http.parser.Lexer;
import com.normetro.http.parser.Parser;
import com.normetro.rtsp.header.impl.StatusLine;

import java.text.ParseException;

/**
 * Parses a status line: "RTSP/1.0 code reason".
 */
public class StatusLineParser extends Parser {

	public StatusLineParser(String statusLine) {
		m_lexer = new Lexer(null, statusLine);
	}

	public StatusLine parse() throws ParseException {
		String version = m_lexer.match(SAFE).getTokenValue();
		m_lexer.SPorHT();
		String code = m_lexer.number();
		// An absent code becomes a parse error here rather than reaching Integer.parseInt.
		if (code.length() == 0) {
			throw createParseException("status code expected");
		}
		m_lexer.SPorHT();
		return new StatusLine(version, Integer.parseInt(code), m_lexer.getLine().trim());
	}
}
