package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.OptionTag;

import java.text.ParseException;

/**
 * RTSP option-tag header object.
 */
class OptionTagImpl extends RTSPHeader implements OptionTag {

    private static final String nullTagMessage;

    static {
        // The message is stored XOR-obfuscated with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        nullTagMessage = new String(chars).intern();
    }
    
    /**
     * option-tag
     */
    protected String m_optionTag = null;

    /**
     * Constructor
     */
    protected OptionTagImpl(String name) {
        super(name);
    }

    /**
     * Gets the option tag as a string for use in reconstructing the header in a
     * string form.
     *
     * @return The option token as a string
     */
    protected String encodeBody() {
        if (m_optionTag == null) {
            return null;
        } else {
            return m_optionTag;
        }
    }

    public String getOptionTag() {
        return m_optionTag;
    }

    public void setOptionTag(String optionTag) throws ParseException {
        if (optionTag == null) {
            throw new NullPointerException(nullTagMessage);
        }

        m_optionTag = optionTag;
    }
}
