/*
 * Tests encoding of an RTSP Request and of the Response that MessageFactory builds from it.
 * Headers keep their insertion order, and Content-Length follows the body, 0 when there is none.
 */
package com.normetro.rtsp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.parser.ParserFactory;
import com.normetro.rtsp.parser.RequestLineParser;

import org.junit.Test;

import java.util.Collections;

public class MessageTest {

	@Test
	public void requestAndResponseEncodeWithHeadersAndContent() throws Exception {
		HeaderFactoryImpl headers = new HeaderFactoryImpl();
		Request request = new Request();
		request.setRequestLine(new RequestLineParser("SETUP rtsp://127.0.0.1/cam/trackID=1 RTSP/1.0\r\n").parse());
		request.addHeader(ParserFactory.createParser("CSeq: 3\r\n").parse());
		request.addHeader(headers.createTransportHeader("RTP", "AVP", null, "unicast", 8000, 8001, -1, -1));
		assertEquals("SETUP rtsp://127.0.0.1/cam/trackID=1 RTSP/1.0\r\n"
			+ "CSeq: 3\r\n"
			+ "Transport: RTP/AVP;unicast;client_port=8000-8001\r\n"
			+ "Content-Length: 0\r\n", request.encode());

		// The response takes its CSeq from the request, as the "CSeq: 3" line shows.
		Response response = new MessageFactory().createResponse(200, request);
		response.addHeader(headers.createServerHeader(Collections.singletonList("cam/1.0")));
		response.addHeader(headers.createSessionHeader("77", 60));
		// "v=0\r\n" is 5 bytes, which gives Content-Length: 5.
		response.setContent("v=0\r\n", headers.createContentTypeHeader("application", "sdp"));
		String encoded = response.encode();
		// Only the start and the end are compared, so whatever separates the headers from the body
		// is not pinned down.
		assertTrue(encoded, encoded.startsWith("RTSP/1.0 200 OK\r\n"
			+ "CSeq: 3\r\n"
			+ "Server: cam/1.0\r\n"
			+ "Session: 77;timeout=60\r\n"
			+ "Content-Type: application/sdp\r\n"
			+ "Content-Length: 5\r\n"));
		assertTrue(encoded, encoded.endsWith("v=0\r\n"));
	}
}
