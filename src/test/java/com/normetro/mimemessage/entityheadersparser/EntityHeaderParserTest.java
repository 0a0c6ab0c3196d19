/*
 * Tests EntityHeaderParser.parseEntityHeader. A Content-Type line gives its type, subtype,
 * boundary and quoted parameters. Each known header line re-encodes byte for byte, an unknown name
 * becomes an ExtensionEntityHeader, and a line with no name is refused.
 */
package com.normetro.mimemessage.entityheadersparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheaders.ExtensionEntityHeader;

import java.text.ParseException;

import org.junit.Test;

public class EntityHeaderParserTest {

	@Test
	public void parsesContentTypeWithBoundaryAndQuotedParameter() throws ParseException {
		final EntityHeader header = EntityHeaderParser
				.parseEntityHeader("content-type: multipart/mixed; boundary=frontier; title=\"a; b\"\r\n");
		final ContentTypeEntityHeader contentType = (ContentTypeEntityHeader) header;
		assertEquals("multipart", contentType.getContentType());
		assertEquals("mixed", contentType.getContentSubType());
		assertEquals("frontier", contentType.getBoundary());
		assertEquals("a; b", contentType.getQuotedParameterAsString("title"));
		// The spaces after the semicolons are dropped, but the quotes around the "title" value are
		// kept.
		assertEquals("Content-Type: multipart/mixed;boundary=frontier;title=\"a; b\"\r\n", header.encode());
	}

	@Test
	public void parsesEachHeaderByName() throws ParseException {
		// Each line is already in canonical form, so encode() must return it unchanged.
		final String[] lines = {
				"Content-Length: 42\r\n",
				"Content-ID: <part1@cam.local>\r\n",
				"Content-Language: en, fr, de\r\n",
				"Content-Disposition: form-data;name=\"file\"\r\n",
				"Content-Description: front door camera\r\n",
				"Content-Transfer-Encoding: base64\r\n",
				"X-Camera: door: front\r\n" };
		for (final String line : lines) {
			assertEquals(line, EntityHeaderParser.parseEntityHeader(line).encode());
		}
		assertTrue(EntityHeaderParser.parseEntityHeader(lines[6]) instanceof ExtensionEntityHeader);
	}

	@Test(expected = ParseException.class)
	public void refusesLineWithoutName() throws ParseException {
		EntityHeaderParser.parseEntityHeader("no header here\r\n");
	}
}
