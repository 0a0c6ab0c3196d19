package com.normetro.http.header.impl;

import com.normetro.http.header.Header;

/**
 * The superclass of the HTTP headers: a name and a body, sent as
 * "Name: body\r\n". Subclasses give the body.
 */
public abstract class HTTPHeader implements Header, Cloneable {

    public HTTPHeader() {
    }

    public HTTPHeader(String name) {
        m_headerName = name;
    }

    @Override
    public String getName() {
        return m_headerName;
    }

    /**
     * Returns the header as sent: "Name: body\r\n".
     */
    @Override
    public String encode() {
        return m_headerName + ": " + encodeBody() + "\r\n";
    }

    /**
     * Returns the body (value) of the header.
     */
    protected abstract String encodeBody();

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /**
     * Headers are equal when of the same class, with the same name (ignoring
     * case) and the same body.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;
        HTTPHeader other = (HTTPHeader)obj;
        return (m_headerName == null ? other.m_headerName == null : m_headerName.equalsIgnoreCase(other.m_headerName))
                && String.valueOf(encodeBody()).equals(String.valueOf(other.encodeBody()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(encodeBody()).hashCode();
    }

    @Override
    public String toString() {
        return encode();
    }

    protected String m_headerName;
}
