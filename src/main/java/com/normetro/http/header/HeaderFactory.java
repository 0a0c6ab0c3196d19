package com.normetro.http.header;

import java.text.ParseException;
import java.util.List;

/**
 * Creates HTTP headers.
 */
public interface HeaderFactory {

    AcceptHeader createAcceptHeader(String contentType, String contentSubType)
            throws ParseException;

    ConnectionHeader createConnectionHeader(String value)
            throws IllegalArgumentException;

    ContentLengthHeader createContentLengthHeader(int contentLength)
            throws IllegalArgumentException;

    ContentTypeHeader createContentTypeHeader(String contentType,
            String contentSubType) throws ParseException;

    /**
     * Parses the header with the given name and value.
     */
    Header createHeader(String name, String value) throws ParseException;

    /**
     * Parses the headers of the given text, one a line.
     */
    List<Header> createHeaders(String message) throws ParseException;
}
