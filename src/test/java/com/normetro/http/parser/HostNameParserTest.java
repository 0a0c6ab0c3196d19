/*
 * Tests HostNameParser.parseHostPort on a dotted name with a port, a bare name, and a bracketed
 * IPv6 reference. It also checks that each malformed host or port raises ParseException.
 */
package com.normetro.http.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.normetro.http.address.HostPort;

import java.text.ParseException;

import org.junit.Test;

public class HostNameParserTest {

    @Test
    public void dottedNameWithPort() throws ParseException {
        HostPort hostPort = new HostNameParser("cam-1.example.org:8554").parseHostPort();
        assertEquals("cam-1.example.org", hostPort.getHost().toString());
        assertEquals(8554, hostPort.getPort());

        hostPort = new HostNameParser("localhost").parseHostPort();
        assertEquals("localhost", hostPort.getHost().toString());
        // Without a port the result is -1.
        assertEquals(-1, hostPort.getPort());
    }

    @Test
    public void ipv6Reference() throws ParseException {
        // The square brackets stay part of the host, and a space after the colon is tolerated
        // before the port.
        HostPort hostPort = new HostNameParser("[fe80::1:a2]: 554").parseHostPort();
        assertEquals("[fe80::1:a2]", hostPort.getHost().toString());
        assertEquals(554, hostPort.getPort());
    }

    @Test
    public void badInputIsParseException() {
        // The cases are a non-numeric port, a port too large for an int, an unclosed bracket, a
        // non-hex digit in an IPv6 address, and empty input.
        for (String bad : new String[] { "example.org:http", "example.org:99999999999", "[fe80::1", "[fe80::g1]", "" }) {
            try {
                new HostNameParser(bad).parseHostPort();
                fail("no ParseException for " + bad);
            } catch (ParseException expected) {
            }
        }
    }
}
