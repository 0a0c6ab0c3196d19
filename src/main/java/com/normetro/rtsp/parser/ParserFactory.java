/*
 * Picks a HeaderParser for a header line by its name, compared case-insensitively, and returns it
 * without parsing; the caller's parse reads the name and colon and then the chosen parseBody.
 * Known names get typed headers, and comma lists become header lists. Any other name gets the base
 * parser, which keeps the rest of the line as an extension header's value.
 */
package com.normetro.rtsp.parser;

import com.normetro.http.header.Header;
import com.normetro.rtsp.header.impl.CSeqHeaderImpl;
import com.normetro.rtsp.header.impl.ContentLengthHeaderImpl;
import com.normetro.rtsp.header.impl.ProxyRequireHeaderImpl;
import com.normetro.rtsp.header.impl.ProxyRequireHeaderList;
import com.normetro.rtsp.header.impl.PublicHeaderImpl;
import com.normetro.rtsp.header.impl.PublicHeaderList;
import com.normetro.rtsp.header.impl.RTSPHeaderList;
import com.normetro.rtsp.header.impl.SessionHeaderImpl;
import com.normetro.rtsp.header.impl.TransportHeaderImpl;
import com.normetro.rtsp.header.impl.TransportHeaderList;

import java.text.ParseException;

/**
 * Hands out the parser for a header line, chosen by the header's name.
 */
public class ParserFactory {

	/**
	 * @param header the header line, "Name: value"
	 * @exception ParseException if the line has no name and colon
	 */
	public static HeaderParser createParser(String header) throws ParseException {
		int colon = header.indexOf(':');
		// A colon at index 0 means an empty name, so it is rejected like a line with no colon.
		if (colon <= 0) {
			throw new ParseException("not a header: " + header, 0);
		}
		// Lowercasing lets "CSeq" and "CSEQ" pick the same case.
		final String name = header.substring(0, colon).trim().toLowerCase();
		switch (name) {
		case "cseq":
			return new HeaderParser(header) {
				protected Header parseBody(String name) throws ParseException {
					CSeqHeaderImpl cseq = new CSeqHeaderImpl(number());
					end();
					return cseq;
				}
			};
		case "content-length":
			return new HeaderParser(header) {
				protected Header parseBody(String name) throws ParseException {
					ContentLengthHeaderImpl length = new ContentLengthHeaderImpl();
					length.setContentLength(number());
					end();
					return length;
				}
			};
		case "content-type":
			// The HTTP header parser reads Content-Type whole, instead of taking the
			// name-then-body path.
			return new HeaderParser(header) {
				public Header parse() throws ParseException {
					return parseHTTP();
				}
			};
		case "session":
			return new HeaderParser(header) {
				protected Header parseBody(String name) throws ParseException {
					// The session id is one ID token; parameterList then fills the header's
					// parameters from what follows it.
					SessionHeaderImpl session = new SessionHeaderImpl(m_lexer.match(ID).getTokenValue());
					parameterList(session.getParameters());
					end();
					return session;
				}
			};
		case "transport":
			return new HeaderParser(header) {
				protected Header parseBody(String name) throws ParseException {
					TransportHeaderList list = new TransportHeaderList();
					// Each pass reads one transport. For example,
					// "RTP/AVP/UDP;client_port=8000-8001" gives RTP, AVP and UDP plus its
					// parameters. The loop goes on while nextItem consumes a comma.
					do {
						m_lexer.SPorHT();
						String protocol = m_lexer.match(ID).getTokenValue();
						m_lexer.match(SLASH);
						String profile = m_lexer.match(ID).getTokenValue();
						String lowerTransport = null;
						// The lower transport is optional, so the slash is peeked at rather than
						// matched.
						if (m_lexer.lookAhead(0) == '/') {
							m_lexer.consume(1);
							lowerTransport = m_lexer.match(ID).getTokenValue();
						}
						TransportHeaderImpl transport = new TransportHeaderImpl(protocol, profile, lowerTransport);
						parameterList(transport.getParameters());
						list.add(transport);
					} while (nextItem());
					end();
					return list;
				}
			};
		case "public":
		case "proxy-require":
			// Both names share one comma-list parser; the flag chooses the list and item types.
			final boolean isPublic = name.equals("public");
			return new HeaderParser(header) {
				protected Header parseBody(String name) throws ParseException {
					RTSPHeaderList list = isPublic ? new PublicHeaderList() : new ProxyRequireHeaderList();
					do {
						m_lexer.SPorHT();
						com.normetro.rtsp.header.impl.RTSPHeader tag;
						String value = m_lexer.match(ID).getTokenValue();
						if (isPublic) {
							PublicHeaderImpl publicHeader = new PublicHeaderImpl();
							publicHeader.setOptionTag(value);
							tag = publicHeader;
						} else {
							ProxyRequireHeaderImpl proxyRequire = new ProxyRequireHeaderImpl();
							proxyRequire.setOptionTag(value);
							tag = proxyRequire;
						}
						list.add(tag);
						// Whitespace after a tag is skipped so that "a , b" still finds the comma.
						m_lexer.SPorHT();
					} while (nextItem());
					end();
					return list;
				}
			};
		default:
			return new HeaderParser(header);
		}
	}
}
