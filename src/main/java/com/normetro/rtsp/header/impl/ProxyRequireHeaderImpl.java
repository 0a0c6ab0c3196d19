package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ProxyRequireHeader;

/**
 * Proxy-Require header.
 */
public class ProxyRequireHeaderImpl extends OptionTagImpl
        implements ProxyRequireHeader {

    private static final String headerName;

    static {
        // The name is stored XOR-obfuscated with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        headerName = new String(chars).intern();
    }
    
    /**
     * Default constructor
     */
    public ProxyRequireHeaderImpl() {
        super(headerName);
    }

    /**
     * Gets the option token as a string for use in reconstructing the header in a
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
}
