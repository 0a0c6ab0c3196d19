package com.normetro.http.header.impl;

import com.normetro.http.header.AcceptHeader;

/**
 * The Accept header: a media range "type/subtype;name=value...".
 */
public class AcceptHeaderImpl extends ParametersHeaderImpl implements AcceptHeader {

    public AcceptHeaderImpl() {
        super(NAME);
    }

    @Override
    public String getContentType() {
        return m_mediaType.getContentType();
    }

    @Override
    public String getContentSubType() {
        return m_mediaType.getContentSubType();
    }

    @Override
    public void setContentType(String type) {
        m_mediaType.setContentType(type);
    }

    @Override
    public void setContentSubType(String type) {
        m_mediaType.setContentSubType(type);
    }

    @Override
    public String encodeBody() {
        return m_mediaType.encode() + (hasParameters() ? ";" + m_parameters.encode() : "");
    }

    @Override
    public Object clone() {
        AcceptHeaderImpl o = (AcceptHeaderImpl)super.clone();
        o.m_mediaType = (MediaTypeImpl)m_mediaType.clone();
        return o;
    }

    public static final String NAME = "Accept";

    private MediaTypeImpl m_mediaType = new MediaTypeImpl();
}
