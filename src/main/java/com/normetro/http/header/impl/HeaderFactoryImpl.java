/*
 * Builds HTTP header objects for callers of the HeaderFactory interface, either by filling typed
 * header implementations through their setters or by passing "name: value" text to HeaderParser.
 * Every factory method except createConnectionHeader checks its arguments first and throws with an
 * entry from a shared message table. A static initializer fills that table once, when the class
 * loads. Apart from that table the factory holds no state.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.AcceptHeader;
import com.normetro.http.header.ConnectionHeader;
import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.parser.HeaderParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class HeaderFactoryImpl implements HeaderFactory {

    /**
     * Indexed by caller: 0 for content type, 1 for accept, 2 for a single header, 3 for a header
     * block and 4 for content length.
     */
    private static final String[] nullCheckMessages;
    static {
        String[] encoded = {
            "",
            "",
            "",
            "",
            ""
        };
        String[] messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // XOR every character with a key that repeats every five positions
            if (chars.length > 0) do {
                int key;
                switch (index % 5) {
                    case 0: key = 97; break;
                    case 1: key = 23; break;
                    case 2: key = 26; break;
                    case 3: key = 123; break;
                    default: key = 94; break;
                }
                chars[index] ^= key;
                index++;
            } while (index < chars.length);
            // Interning lets equal messages share one String instance.
            messages[n] = new String(chars).intern();
        }
        nullCheckMessages = messages;
    }
    
    public HeaderFactoryImpl() {
        
    }

    @Override
    public AcceptHeader createAcceptHeader(String contentType,
            String contentSubType) throws ParseException {
        if (contentType == null || contentSubType == null)
            throw new NullPointerException(nullCheckMessages[1]);
        AcceptHeaderImpl acceptHeader = new AcceptHeaderImpl();
        acceptHeader.setContentType(contentType);
        acceptHeader.setContentSubType(contentSubType);
        return acceptHeader;
    }
    
    @Override
    public ConnectionHeader createConnectionHeader(String value)
            throws IllegalArgumentException {
        return new ConnectionHeaderImpl(value);
    }
    
    @Override
    public ContentLengthHeader createContentLengthHeader(int contentLength)
            throws IllegalArgumentException {
        // Zero is accepted and only negative lengths are rejected; the rejected value is appended
        // to the message.
        if (contentLength < 0)
            throw new IllegalArgumentException(nullCheckMessages[4] + contentLength);
        ContentLengthHeaderImpl contentLengthHeader = new ContentLengthHeaderImpl();
        contentLengthHeader.setContentLength(contentLength);
        return contentLengthHeader;
    }
    
    @Override
    public ContentTypeHeader createContentTypeHeader(String contentType,
            String contentSubType) throws ParseException {
        if (contentType == null || contentSubType == null)
            throw new NullPointerException(nullCheckMessages[0]);
        ContentTypeHeaderImpl contentTypeHeader = new ContentTypeHeaderImpl();
        contentTypeHeader.setContentType(contentType);
        contentTypeHeader.setContentSubType(contentSubType);
        return contentTypeHeader;
    }

    @Override
    public Header createHeader(String name, String value) throws ParseException {
        if (name == null)
            throw new NullPointerException(nullCheckMessages[2]);
        // Only the name is checked, so a null value is joined as the text "null" before parsing.
        return HeaderParser.parseHTTPHeader(name +": "+ value);
    }

    @Override
    public List<Header> createHeaders(String message) throws ParseException {
        if (message == null)
            throw new NullPointerException(nullCheckMessages[3]);
        // CR and LF each act as a delimiter on their own, and runs of them are skipped, so "A:
        // 1\r\nB: 2" yields two tokens with no empty line between them.
        StringTokenizer lines = new StringTokenizer(message, "\r\n");
        List<Header> headers = null;
        // A message with no tokens, such as "" or "\r\n", returns null instead of an empty list,
        // so callers must check for null.
        if (lines.hasMoreTokens()) {
            headers = new LinkedList<Header>();
            // Any exception from parsing a line propagates out of this method, so no partial list
            // is returned.
            while (lines.hasMoreTokens())
                headers.add(HeaderParser.parseHTTPHeader(lines.nextToken()));
        }
        return headers;
    }

}
