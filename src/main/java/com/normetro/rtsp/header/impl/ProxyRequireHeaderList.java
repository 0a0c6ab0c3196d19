/*
 * Supplies a fixed header name to an RTSPHeaderList: the static initializer builds the name once
 * when the class loads, and the no-argument constructor passes it to the superclass.
 */
package com.normetro.rtsp.header.impl;

/**
 * RTSP Proxy-Require header list.
 */
public class ProxyRequireHeaderList extends RTSPHeaderList {

    private static final String headerName;

    static {
        // The name is stored XOR-obfuscated with a five-value key
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // takes the case-2 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        headerName = new String(chars).intern();
    }
    
    /**
     * Default constructor
     */
    public ProxyRequireHeaderList() {
        // The static block has already run by the time this is called, so headerName is set.
        super(headerName);
    }
}
