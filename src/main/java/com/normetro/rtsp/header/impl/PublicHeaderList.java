/*
 * Creates a header list under a fixed name: the static initializer builds the name once at class
 * load, and the constructor hands it to RTSPHeaderList.
 */
package com.normetro.rtsp.header.impl;

/**
 * RTSP public-header list.
 */
public class PublicHeaderList extends RTSPHeaderList
{
    private static final String headerName;

    static
    {
        // The name is stored XOR-obfuscated with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key is picked by the character's index modulo 5, so index 9 uses the
            // default-branch key.
            switch (i % 5)
            {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        headerName = new String(chars).intern();
    }
    
    /**
     * Default constructor
     */
	public PublicHeaderList()
	{
		// headerName is always set before any constructor runs.
		super( headerName);
	}
}
