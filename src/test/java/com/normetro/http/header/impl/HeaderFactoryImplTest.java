/*
 * Tests for HeaderFactoryImpl. They cover creating single headers from a name and value, parsing a
 * CRLF-separated block, rejecting malformed values, and building Content-Length and Content-Type
 * headers. They also check Content-Type parameter lookup, cloning and typed parameter conversion.
 * Every assertion compares encode() output, which is always "Name: value\r\n" with the canonical
 * name and no space after a parameter semicolon.
 */
package com.normetro.http.header.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.ExtensionHeader;
import com.normetro.http.header.Header;

import java.text.ParseException;

import org.junit.Test;

public class HeaderFactoryImplTest {

    /**
     * JUnit 4 creates a fresh test-class instance for each test method, so each test gets its own
     * factory and no state carries over.
     */
    private final HeaderFactoryImpl factory = new HeaderFactoryImpl();

    @Test
    public void createHeaderParsesKnownAndExtensionHeaders() throws ParseException {
        // The lowercase name still yields a ContentLengthHeader, and encode() writes
        // "Content-Length", so the name lookup ignores case.
        Header length = factory.createHeader("content-length", "42");
        assertTrue(length instanceof ContentLengthHeader);
        assertEquals(42, ((ContentLengthHeader)length).getContentLength());
        assertEquals("Content-Length: 42\r\n", length.encode());

        Header type = factory.createHeader("Content-Type", "text/html; charset=ISO-8859-1");
        assertTrue(type instanceof ContentTypeHeader);
        assertEquals("ISO-8859-1", ((ContentTypeHeaderImpl)type).getCharset());
        // The input had "; charset", but the output has ";charset": parameters are re-serialized,
        // not echoed.
        assertEquals("Content-Type: text/html;charset=ISO-8859-1\r\n", type.encode());

        // An unknown name falls back to an ExtensionHeader. The surrounding spaces and the
        // trailing CRLF of the value are dropped, while the inner space in "front door" is kept.
        Header other = factory.createHeader("X-Camera", " front door \r\n");
        assertTrue(other instanceof ExtensionHeader);
        assertEquals("X-Camera", other.getName());
        assertEquals("X-Camera: front door\r\n", other.encode());
    }

    @Test
    public void createHeadersGivesEveryHeaderInOrder() throws ParseException {
        StringBuilder encoded = new StringBuilder();
        // Joining each encoded header reproduces the input exactly, which shows that no line is
        // lost and the input order is kept.
        for (Header header : factory.createHeaders("Accept: image/png\r\nConnection: close\r\nX-Frame: 12\r\n"))
            encoded.append(header.encode());
        assertEquals("Accept: image/png\r\nConnection: close\r\nX-Frame: 12\r\n", encoded.toString());
    }

    @Test
    public void createHeaderRejectsBadValues() {
        // The three cases are a non-numeric length, a media type with no subtype, and a trailing
        // token that is not a name=value parameter.
        for (String[] bad : new String[][] { { "Content-Length", "ten" }, { "Content-Type", "text" },
                { "Content-Type", "text/plain garbage" } }) {
            try {
                factory.createHeader(bad[0], bad[1]);
                // This is reached only if createHeader returned normally for a bad value.
                fail("no ParseException for " + bad[0] + ": " + bad[1]);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void createContentLengthHeader() {
        assertEquals("Content-Length: 0\r\n", factory.createContentLengthHeader(0).encode());
        try {
            // A negative length is refused with IllegalArgumentException, not ParseException.
            factory.createContentLengthHeader(-1);
            fail("negative length accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void contentTypeParameters() throws ParseException {
        ContentTypeHeaderImpl type = (ContentTypeHeaderImpl)factory.createHeader("Content-Type",
                "multipart/mixed; boundary=\"frame; end\"; q=0.5; level=x1");
        assertEquals("multipart", type.getContentType());
        assertEquals("mixed", type.getContentSubType());
        // "BOUNDARY" finds the "boundary" parameter, so parameter names match regardless of case,
        // and the surrounding quotes are stripped from the value.
        assertEquals("frame; end", type.getQuotedParameterAsString("BOUNDARY"));
        assertEquals(0.5f, type.getParameterAsFloat("q"), 0f);
        // "x1" is not a number, so this returns -1, the same result as the missing parameter on
        // the next line. A -1 therefore cannot tell the two cases apart.
        assertEquals(-1, type.getParameterAsInt("level"));
        assertEquals(-1, type.getParameterAsInt("missing"));
        assertEquals(null, type.getCharset());

        // The clone must be independent: removing "q" and changing the subtype on the copy leave
        // the original unchanged.
        ContentTypeHeaderImpl copy = (ContentTypeHeaderImpl)type.clone();
        copy.removeParameter("q");
        copy.setContentSubType("related");
        assertTrue(type.hasParameter("q"));
        assertEquals("Content-Type: multipart/mixed;boundary=\"frame; end\";q=0.5;level=x1\r\n", type.encode());
        // After "q" is removed, the remaining parameters keep their original order.
        assertEquals("Content-Type: multipart/related;boundary=\"frame; end\";level=x1\r\n", copy.encode());

        ContentTypeHeader sdp = factory.createContentTypeHeader("application", "sdp");
        assertFalse(sdp.hasParameters());
        sdp.setParameter("charset", "UTF-8");
        assertEquals("Content-Type: application/sdp;charset=UTF-8\r\n", sdp.encode());
    }

    @Test
    public void numberAndBooleanParametersReadAsOtherTypes() throws ParseException {
        ContentTypeHeader type = factory.createContentTypeHeader("text", "plain");
        // The typed setParameter overloads store int, float and boolean values. The reads below
        // convert between types: int 5 reads as 5L and 5.0f, 1.5f reads as int 1 (truncated), and
        // a boolean reads as float -1.
        type.setParameter("size", 5);
        type.setParameter("ratio", 1.5f);
        type.setParameter("final", true);
        assertEquals(5L, type.getParameterAsLong("size"));
        assertEquals(5f, type.getParameterAsFloat("size"), 0f);
        assertEquals(1, type.getParameterAsInt("ratio"));
        assertEquals(-1f, type.getParameterAsFloat("final"), 0f);
    }
}
