/*
 * Tests ParserFactory.createParser, which picks a parser from the header line. CSeq, Session and
 * Transport lines become their typed classes, and comma-separated transports form a
 * TransportHeaderList. Quoted parameters are read without quotes, typed parameters convert between
 * number types, unknown names stay verbatim as extension headers, and malformed lines raise
 * ParseException.
 */
package com.normetro.rtsp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.normetro.http.header.Header;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.CSeqHeaderImpl;
import com.normetro.rtsp.header.impl.ExtensionHeaderImpl;
import com.normetro.rtsp.header.impl.SessionHeaderImpl;
import com.normetro.rtsp.header.impl.TransportHeaderImpl;
import com.normetro.rtsp.header.impl.TransportHeaderList;

import org.junit.Test;

import java.text.ParseException;

public class ParserFactoryTest {

	private static Header parse(String line) throws ParseException {
		return ParserFactory.createParser(line).parse();
	}

	@Test
	public void cseqAndSession() throws ParseException {
		// There is no space after the colon and a space before the CRLF, yet the encoding
		// normalizes to "CSeq: 42".
		assertEquals(CSeqHeaderImpl.class, parse("CSeq:42 \r\n").getClass());
		assertEquals("CSeq: 42\r\n", parse("CSeq:42 \r\n").encode());
		SessionHeaderImpl session = (SessionHeaderImpl) parse("Session: 12345678;timeout=60\r\n");
		assertEquals("60", session.getParameter("timeout"));
		assertEquals("Session: 12345678;timeout=60\r\n", session.encode());
	}

	@Test
	public void transports() throws ParseException {
		TransportHeaderList list = (TransportHeaderList) parse(
			"Transport: RTP/AVP;unicast;client_port=8000-8001, RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
		TransportHeader udp = (TransportHeader) list.getFirst();
		// "RTP/AVP" names no lower transport, so this is null.
		assertNull(udp.getLowerTransport());
		assertEquals(8000, udp.getClientPortLow());
		// removeFirst is used to reach the second entry.
		list.removeFirst();
		TransportHeader tcp = (TransportHeader) list.getFirst();
		assertEquals("TCP", tcp.getLowerTransport());
		assertEquals("0-1", tcp.getParameter("interleaved"));
		// With no client_port parameter, the low port is -1.
		assertEquals(-1, tcp.getClientPortLow());
	}

	@Test
	public void quotedParametersAreRead() throws ParseException {
		TransportHeaderList list = (TransportHeaderList) parse("Transport: RTP/AVP/TCP;interleaved=4-5;mode=\"PLAY\"\r\n");
		TransportHeaderImpl transport = (TransportHeaderImpl) list.getFirst();
		// The quotes around "PLAY" are stripped when the value is read.
		assertEquals("PLAY", transport.getParameterAsString("mode"));
		SessionHeaderImpl session = (SessionHeaderImpl) parse("Session: 1234;note=\"a b\"\r\n");
		assertEquals("a b", session.getQuotedParameterAsString("note"));
	}

	@Test
	public void numberAndBooleanParametersReadAsOtherTypes() throws ParseException {
		TransportHeaderImpl transport = (TransportHeaderImpl) ((TransportHeaderList) parse("Transport: RTP/AVP\r\n")).getFirst();
		transport.setParameter("ttl", 5);
		transport.setParameter("scale", 1.5f);
		transport.setParameter("append", true);
		// The conversions match the HTTP header test: int 5 reads as long and float, 1.5f
		// truncates to int 1, and a boolean read as float gives -1.
		assertEquals(5L, transport.getParameterAsLong("ttl"));
		assertEquals(5f, transport.getParameterAsFloat("ttl"), 0f);
		assertEquals(1, transport.getParameterAsInt("scale"));
		assertEquals(-1f, transport.getParameterAsFloat("append"), 0f);
	}

	@Test
	public void unknownHeaderIsKeptAsExtension() throws ParseException {
		// User-Agent has no dedicated parser, so it is kept as an extension header and encoded
		// verbatim.
		Header header = parse("User-Agent: LibVLC/3.0 (LIVE555)\r\n");
		assertEquals(ExtensionHeaderImpl.class, header.getClass());
		assertEquals("User-Agent: LibVLC/3.0 (LIVE555)\r\n", header.encode());
	}

	@Test
	public void malformedHeadersAreRefused() {
		// The cases are a line with no colon, a non-numeric CSeq, and a transport with a protocol
		// but no profile.
		for (String line : new String[] { "no colon here\r\n", "CSeq: x\r\n", "Transport: RTP\r\n" }) {
			try {
				parse(line);
				fail(line);
			} catch (ParseException expected) {
			}
		}
	}
}
