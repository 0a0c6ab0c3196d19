package com.normetro.rtsp.parser;

import com.normetro.http.header.Header;
import com.normetro.rtsp.header.impl.ExtensionHeaderImpl;

import java.text.ParseException;

/**
 * Parses one RTSP header line, "Name: value". This class reads a header it
 * does not know into an extension header; ParserFactory hands out the
 * subclasses for the known ones.
 */
public class HeaderParser extends com.normetro.http.parser.HeaderParser {

	public HeaderParser(String header) {
		super(header);
	}

	@Override
	public Header parse() throws ParseException {
		String name = m_lexer.getString(':').trim();
		m_lexer.SPorHT();
		return parseBody(name);
	}

	/**
	 * Parses what follows the name and its colon.
	 */
	protected Header parseBody(String name) throws ParseException {
		ExtensionHeaderImpl header = new ExtensionHeaderImpl(name);
		header.setValue(m_lexer.getLine().trim());
		return header;
	}

	/**
	 * Parses the header as the HTTP parser does.
	 */
	protected Header parseHTTP() throws ParseException {
		return super.parse();
	}

	/**
	 * Reads the digits of a number.
	 */
	protected int number() throws ParseException {
		String digits = m_lexer.number();
		if (digits.length() == 0) {
			throw createParseException("number expected");
		}
		return Integer.parseInt(digits);
	}

	/**
	 * Moves past the comma before the next item of a list, if there is one.
	 *
	 * @return true if another item follows
	 */
	protected boolean nextItem() throws ParseException {
		if (m_lexer.lookAhead(0) != ',') {
			return false;
		}
		m_lexer.consume(1);
		return true;
	}
}
