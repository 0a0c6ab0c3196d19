/*
 * Models a media-type header. Type and subtype live in a MediaTypeImpl, and the parameters live in
 * the list inherited from ParametersHeaderImpl. encodeBody joins the two, so the getters and
 * setters here only pass through to the media type object.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentTypeHeader;

/**
 * The Content-Type header: "type/subtype;name=value...".
 */
public class ContentTypeHeaderImpl extends ParametersHeaderImpl implements ContentTypeHeader {

    public ContentTypeHeaderImpl() {
        this(NAME);
    }

    /** For headers of the same form under another name (Accept). */
    protected ContentTypeHeaderImpl(String name) {
        super(name);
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

    /**
     * Returns the charset parameter, or null if there is none.
     */
    public String getCharset() {
        return getParameterAsString("charset");
    }

    @Override
    public String encodeBody() {
        // The ';' is written only when there is at least one parameter, so a bare media type has
        // no trailing separator.
        return m_mediaType.encode() + (hasParameters() ? ";" + m_parameters.encode() : "");
    }

    @Override
    public Object clone() {
        ContentTypeHeaderImpl o = (ContentTypeHeaderImpl)super.clone();
        // Object.clone copies the m_mediaType reference, so without this step the copy and the
        // original would share one media type, and setContentType on one would change both.
        o.m_mediaType = (MediaTypeImpl)m_mediaType.clone();
        return o;
    }

    public static final String NAME = "Content-Type";

    /**
     * Created along with the header, so the pass-through getters and setters never meet a null
     * media type.
     */
    private MediaTypeImpl m_mediaType = new MediaTypeImpl();
}
