/*
 * Tests MIMEMessage.parseMessage choosing the message type from the media type. A multipart body
 * is split at its boundary into parts that re-encode exactly, a text type yields a TextMessage,
 * and a multipart body without a closing delimiter is refused.
 */
package com.normetro.mimemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.List;

import org.junit.Test;

public class MultipartMessageTest {

	@Test
	public void splitsBodyOnBoundary() throws ParseException {
		final String first = "Content-Type: text/plain\r\n\r\nhello";
		final String second = "Content-Type: application/sdp\r\n\r\nv=0\r\n";
		// The body has a preamble, two parts each preceded by "\r\n--frontier\r\n", and a closing
		// "--frontier--".
		final String body = "preamble\r\n--frontier\r\n" + first + "\r\n--frontier\r\n" + second
				+ "\r\n--frontier--\r\n";
		final MIMEMessage message = MIMEMessage.parseMessage(body, "multipart", "mixed", "frontier");
		final List<PartMessage> parts = ((MultipartMessage) message).getParts();
		assertEquals(2, parts.size());
		// A part's encoding excludes the CRLF that comes before the next delimiter.
		assertEquals(first, parts.get(0).encode());
		assertEquals(second, parts.get(1).encode());
		// The preamble is dropped. "preamble\r\n" is 10 characters, so substring(10) starts at the
		// first delimiter.
		assertEquals(body.substring(10), message.toString());

		// The same body parsed as text/plain, with a null boundary, becomes a TextMessage.
		assertTrue(MIMEMessage.parseMessage(body, "text", "plain", null) instanceof TextMessage);
		try {
			// There is no closing delimiter here, so parsing must fail.
			MIMEMessage.parseMessage("--frontier\r\n" + first, "multipart", "mixed", "frontier");
			fail("unclosed multipart body accepted");
		}
		catch (final ParseException expected) {
		}
	}
}
