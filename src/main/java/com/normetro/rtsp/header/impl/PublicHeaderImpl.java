/*
 * Creates an option-tag header with a fixed name built once in the static initializer. Storing,
 * reading and encoding the tag are all inherited from OptionTagImpl.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.PublicHeader;

/**
 * Public header.
 */
public class PublicHeaderImpl extends OptionTagImpl
    implements PublicHeader
{
    private static final String headerName;

    static
    {
        // The name is stored XOR-obfuscated with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key repeats every five characters: indexes 0, 5 and 10 all use the case-0 key.
            switch (i % 5)
            {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        headerName = new String(chars).intern();
    }
    
    /**
     * Default constructor
     */
	public PublicHeaderImpl()
	{
		// Every instance passes the same interned static name, so no name is built per object.
		super( headerName);
	}
}
