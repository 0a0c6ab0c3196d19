package com.normetro.rtsp.header.impl;

import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.rtsp.header.Header;

/**
 * The superclass of the RTSP headers.
 */
public abstract class RTSPHeader extends HTTPHeader implements Header {

    public RTSPHeader() {
    }

    public RTSPHeader(String name) {
        super(name);
    }

    /**
     * Control flags toggled and read by the RTSP, MIME and video code.
     */
    public static boolean z, flag, shortCircuitFlag;
}
