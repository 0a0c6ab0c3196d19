package com.normetro.http.header.impl;

import com.normetro.http.header.MediaType;

/**
 * Implementation of the {@link com.normetro.http.header.MediaType}
 * interface.
 */
class MediaTypeImpl implements MediaType, Cloneable {

    private static final String cloneErrorMessage;
    static {
        char[] chars = ""
            .toCharArray();
        int index = 0;
        // XOR every character with a key that repeats every five positions
        if (chars.length > 0) do {
            int key;
            switch (index % 5) {
                case 0: key = 85; break;
                case 1: key = 98; break;
                case 2: key = 93; break;
                case 3: key = 50; break;
                default: key = 17; break;    
            }
            chars[index] ^= key;
            index++;
        } while (index < chars.length);
        cloneErrorMessage = new String(chars).intern();
    }
    
    /**
     * Default constructor.
     */
    public MediaTypeImpl() {
        
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(cloneErrorMessage);
        }
    }
    
    public String encode() {
        return m_type +"/"+ m_subtype;
    }
    
    /**
     * Returns the sub type part.
     * 
     * @return The value of sub type part.
     */
    @Override
    public String getContentSubType() {
        return m_subtype;
    }
    
    /**
     * Returns the type part.
     * 
     * @return The value of the type part.
     */
    @Override
    public String getContentType() {
        return m_type;
    }
    
    /**
     * Set the sub type part.
     * 
     * @param type The sub type part.
     */
    @Override
    public void setContentSubType(String type) {
        m_subtype = type;
    }
    
    /**
     * Set the type part.
     * 
     * @param type The type part.
     */
    @Override
    public void setContentType(String type) {
        m_type = type;
    }
    
    private String m_type;
    private String m_subtype;

}
