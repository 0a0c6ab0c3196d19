package com.normetro.rtsp.header;

/**
 * The Content-Length header of an RTSP message.
 */
public interface ContentLengthHeader extends com.normetro.http.header.ContentLengthHeader, Header {
}
