/*
 * Holds the Connection header's value text and returns it unchanged as the body.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ConnectionHeader;

/**
 * The Connection header (e.g. close, keep-alive).
 */
public class ConnectionHeaderImpl extends HTTPHeader implements ConnectionHeader {

    /**
     * @exception IllegalArgumentException
     *                If the value is null.
     */
    public ConnectionHeaderImpl(String value) throws IllegalArgumentException {
        super(NAME);
        // A null value is refused here, so encodeBody never returns null; an empty value is kept.
        if (value == null)
            throw new IllegalArgumentException("null connection value");
        m_value = value;
    }

    @Override
    protected String encodeBody() {
        return m_value;
    }

    public static final String NAME = "Connection";

    protected String m_value;
}
