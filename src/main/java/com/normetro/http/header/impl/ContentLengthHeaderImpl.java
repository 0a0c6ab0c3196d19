/*
 * Holds the Content-Length value as a non-negative int and writes it in decimal as the header
 * body; the HTTPHeader superclass adds the name and the line end.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentLengthHeader;

/**
 * The Content-Length header.
 */
public class ContentLengthHeaderImpl extends HTTPHeader implements ContentLengthHeader {

    public ContentLengthHeaderImpl() {
        super(NAME);
    }

    @Override
    public int getContentLength() {
        return m_contentLength;
    }

    @Override
    public void setContentLength(int contentLength) throws IllegalArgumentException {
        // Rejecting negatives keeps the field at zero or more. HeaderParser catches this exception
        // and reports it as a bad content length.
        if (contentLength < 0)
            throw new IllegalArgumentException("negative content length " + contentLength);
        m_contentLength = contentLength;
    }

    @Override
    protected String encodeBody() {
        return Integer.toString(m_contentLength);
    }

    public static final String NAME = "Content-Length";

    /**
     * An int field starts at 0, so a header whose length was never set encodes as "0".
     */
    protected int m_contentLength;
}
