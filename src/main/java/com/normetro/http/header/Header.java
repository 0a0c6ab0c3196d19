package com.normetro.http.header;

/**
 * An HTTP header.
 */
public interface Header {

    /**
     * Returns the header name.
     */
    String getName();

    /**
     * Returns the header as sent: "Name: body\r\n".
     */
    String encode();
}
