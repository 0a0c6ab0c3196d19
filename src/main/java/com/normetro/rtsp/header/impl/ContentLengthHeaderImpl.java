package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentLengthHeader;

/**
 * The Content-Length header of an RTSP message.
 */
public class ContentLengthHeaderImpl extends com.normetro.http.header.impl.ContentLengthHeaderImpl implements ContentLengthHeader {
}
