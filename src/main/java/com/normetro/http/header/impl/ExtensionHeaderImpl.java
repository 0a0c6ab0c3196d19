package com.normetro.http.header.impl;

import com.normetro.http.header.ExtensionHeader;

import java.text.ParseException;

/**
 * A header this implementation does not know, kept as name and value.
 */
public class ExtensionHeaderImpl extends HTTPHeader implements ExtensionHeader {

    public ExtensionHeaderImpl(String name) {
        super(name);
    }

    @Override
    public void setValue(String value) throws ParseException {
        m_value = value;
    }

    @Override
    protected String encodeBody() {
        return m_value;
    }

    protected String m_value;
}
