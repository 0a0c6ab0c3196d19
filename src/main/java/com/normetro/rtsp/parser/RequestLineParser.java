/*
 * Splits a request line into method, URI and version, separated by spaces or tabs, and returns
 * them as a RequestLine.
 */
package com.normetro.rtsp.parser;

import com.normetro.http.parser.Lexer;
import com.normetro.http.parser.Parser;
import com.normetro.rtsp.address.URIImpl;
import com.normetro.rtsp.header.impl.RequestLine;

import java.text.ParseException;

/**
 * Parses a request line: "METHOD uri RTSP/1.0".
 */
public class RequestLineParser extends Parser {

	public RequestLineParser(String requestLine) {
		m_lexer = new Lexer(null, requestLine);
	}

	public RequestLine parse() throws ParseException {
		String method = parseMethod();
		m_lexer.SPorHT();
		URIImpl uri = new URIImpl(m_lexer.getString(' '));
		m_lexer.SPorHT();
		String version = m_lexer.match(SAFE).getTokenValue();
		// Trailing whitespace is allowed; any other text after the version is a parse error.
		m_lexer.trailingWS();
		if (m_lexer.hasMoreChars()) {
			throw createParseException("unexpected text");
		}
		return new RequestLine(method, uri, version);
	}
}
