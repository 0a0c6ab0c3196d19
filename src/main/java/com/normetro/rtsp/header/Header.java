package com.normetro.rtsp.header;

/**
 * An RTSP header.
 */
public interface Header extends com.normetro.http.header.Header {
}
