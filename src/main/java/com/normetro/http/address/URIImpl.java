package com.normetro.http.address;

import java.net.URISyntaxException;
import java.text.ParseException;

/**
 * A URI checked against the generic URI syntax (RFC 3986).
 */
public class URIImpl implements URI {

    /**
     * @param uri
     *            The text of the URI.
     * @exception ParseException
     *                If the text is null or not a URI.
     */
    public URIImpl(String uri) throws ParseException {
        if (uri == null)
            throw new ParseException("null URI", 0);
        try {
            new java.net.URI(uri);
        } catch (URISyntaxException e) {
            throw new ParseException(e.getMessage(), Math.max(e.getIndex(), 0));
        }
        m_uri = uri;
    }

    @Override
    public String toString() {
        return m_uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof URIImpl && ((URIImpl)o).m_uri.equals(m_uri);
    }

    @Override
    public int hashCode() {
        return m_uri.hashCode();
    }

    protected String m_uri;
}
