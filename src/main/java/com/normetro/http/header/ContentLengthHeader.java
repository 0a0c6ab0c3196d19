package com.normetro.http.header;

/**
 * The Content-Length header.
 */
public interface ContentLengthHeader extends Header {

    int getContentLength();

    /**
     * @exception IllegalArgumentException
     *                If the length is negative.
     */
    void setContentLength(int contentLength) throws IllegalArgumentException;
}
