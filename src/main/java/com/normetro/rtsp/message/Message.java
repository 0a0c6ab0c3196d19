package com.normetro.rtsp.message;

import com.normetro.http.header.Header;
import com.normetro.rtsp.header.ContentLengthHeader;
import com.normetro.rtsp.header.impl.ContentLengthHeaderImpl;

import java.util.Collections;

/**
 * An RTSP message: an HTTP message whose first line is a request or status
 * line.
 */
public abstract class Message extends com.normetro.http.message.Message {

	protected Message() {
		// kept apart from the other headers, as the HTTP message does
		addHeaderList(Collections.<Header>singletonList(new ContentLengthHeaderImpl()));
	}

	@Override
	public ContentLengthHeader getContentLength() {
		return (ContentLengthHeader) super.getContentLength();
	}

	@Override
	public String toString() {
		return encode();
	}
}
