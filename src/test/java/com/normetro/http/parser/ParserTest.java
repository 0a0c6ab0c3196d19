/*
 * Checks that parseHTTPVersion rejects a version whose protocol name is not the one the parser
 * expects.
 */
package com.normetro.http.parser;

import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

public class ParserTest {

    @Test
    public void anUnexpectedProtocolNameIsRefused() {
        Parser parser = new Parser();
        // The lexer is assigned straight to the field, so parseHTTPVersion can be driven without a
        // full message.
        parser.m_lexer = new Lexer(null, "XYZ/1.0");
        try {
            parser.parseHTTPVersion();
            fail("XYZ accepted as the protocol name");
        } catch (ParseException expected) {
        }
    }
}
