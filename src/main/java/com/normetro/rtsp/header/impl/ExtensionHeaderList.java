package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.Header;

/**
 * RTSP extension-header
 */
public class ExtensionHeaderList extends RTSPHeaderList {

    /**
     * Default constructor
     */
    public ExtensionHeaderList() {
        this(null);
    }

    /**
     * Constructor
     */
    public ExtensionHeaderList(String name) {
        super(name);
    }

    /**
     * Gets the extension headers as a string.
     *
     * @return The extension headers
     */
    public String encode()
    {
        StringBuilder buf = new StringBuilder();

        for (Header extensionHeader : m_hlist) {
            buf.append(((ExtensionHeaderImpl) extensionHeader).encode());
        }

        return buf.toString();
    }
    
}
