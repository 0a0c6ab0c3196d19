/*
 * Checks the generic message behaviour through the RTSP Request class. Headers with the same name
 * merge into one list, lookup ignores case, and removal can take one entry or the whole header.
 * setContent keeps Content-Length in step with the body. Equality, cloning and encoding are also
 * checked once the request line, extension headers and content are set.
 */
package com.normetro.http.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.header.impl.TransportHeaderList;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.parser.ParserFactory;
import com.normetro.rtsp.parser.RequestLineParser;

import org.junit.Test;

public class MessageTest {

	@Test
	public void listHeadersMergeAndHeadersAreFoundAndRemovedByName() throws Exception {
		HeaderFactoryImpl headers = new HeaderFactoryImpl();
		Request request = new Request();
		// The -1 arguments leave their parameters out of the encoding, as the expected Transport
		// line shows.
		request.addHeader(headers.createTransportHeader("RTP", "AVP", null, "unicast", 8000, 8001, -1, -1));
		request.addHeader(headers.createTransportHeader("RTP", "AVP", "TCP", "unicast", -1, -1, -1, -1));
		request.addHeader("X-Camera", "front");
		request.setContent("abc", headers.createContentTypeHeader("text", "plain"));

		// Two Transport headers added separately are held as one TransportHeaderList, found here
		// by a lowercase name.
		assertTrue(request.getHeader("transport") instanceof TransportHeaderList);
		// The merged entries are joined with ", " in the order they were added.
		assertEquals("Transport: RTP/AVP;unicast;client_port=8000-8001, RTP/AVP/TCP;unicast\r\n",
			request.getHeader("Transport").encode());
		assertEquals("X-Camera: front\r\n", request.getHeader("x-camera").encode());
		// setContent derives Content-Length from the content, so "abc" gives 3.
		assertEquals(3, request.getContentLength().getContentLength());

		// With true, only the first list entry is removed. The first call leaves the TCP
		// transport, and the second leaves no Transport header at all.
		request.removeHeader("Transport", true);
		assertEquals("Transport: RTP/AVP/TCP;unicast\r\n", request.getHeader("Transport").encode());
		request.removeHeader("Transport", true);
		assertNull(request.getHeader("Transport"));
		request.removeHeader("X-Camera");
		assertNull(request.getHeader("X-Camera"));
		// Removing other headers leaves the Content-Type added by setContent in place.
		assertTrue(request.getHeaders("Content-Type").hasNext());
	}

	@Test
	public void copiesAndByteContentCompareEqualAndARemovedContentLengthLeavesTheMessageWhole() throws Exception {
		Request request = new Request();
		request.setRequestLine(new RequestLineParser("OPTIONS rtsp://127.0.0.1/ RTSP/1.0\r\n").parse());
		request.addHeader("X-Camera", "front");
		assertEquals(request, request.clone());
		Request other = (Request) request.clone();
		// Two distinct byte arrays with the same contents must count as equal messages, so content
		// is compared by value.
		request.setMessageContent(new byte[] {1, 2});
		other.setMessageContent(new byte[] {1, 2});
		assertEquals(request, other);

		request.addHeader(ParserFactory.createParser("Content-Length: 2\r\n").parse());
		// The later setContent must add a fresh Content-Length even though this one was removed by
		// hand.
		request.removeHeader("Content-Length");
		assertNull(request.getHeader("Content-Length"));
		request.setContent("abc", new HeaderFactoryImpl().createContentTypeHeader("text", "plain"));
		// The body follows the headers directly, with no blank line, and the clone encodes
		// identically.
		assertEquals("OPTIONS rtsp://127.0.0.1/ RTSP/1.0\r\nX-Camera: front\r\nContent-Type: text/plain\r\nContent-Length: 3\r\nabc",
			((Request) request.clone()).encode());
	}
}
