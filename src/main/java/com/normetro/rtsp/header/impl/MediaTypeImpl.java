package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.MediaType;

/**
 * RTSP MediaType object.
 */
class MediaTypeImpl implements MediaType, Cloneable {

    private static final String cloneErrorMessage;

    static {
        // The message is stored XOR-obfuscated with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        cloneErrorMessage = new String(chars).intern();
    }
    
    /**
     * media type
     */
    private String m_type;

    /**
     * media subtype
     */
    private String m_subtype;

    /**
     * Constructor
     */
    public MediaTypeImpl() {
    }

    /**
     * Clone this object.
     *
     * @return The clone.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new Error(MediaTypeImpl.cloneErrorMessage);
        }
    }

    /**
     * Gets the MediaType as a string.
     *
     * @return the MediaType
     */
    public String encode() {
        StringBuilder retval = new StringBuilder();
        retval.append(m_type).append("/").append(m_subtype);
        return retval.toString();
    }

    /**
     * Gets the content-subtype for this media type.
     *
     * @return The content-subtype
     */
    public String getContentSubType() {
        return m_subtype;
    }

    /**
     * Gets the content-type for this media type.
     *
     * @return The content-type
     */
    public String getContentType() {
        return m_type;
    }

    /**
     * Sets the content subtype.
     *
     * @param subtype The content subtype.
     */
    public void setContentSubType(String subtype) {
        m_subtype = subtype;
    }

    /**
     * Sets the content type.
     *
     * @param type The content type.
     */
    public void setContentType(String type) {
        m_type = type;
    }
}
