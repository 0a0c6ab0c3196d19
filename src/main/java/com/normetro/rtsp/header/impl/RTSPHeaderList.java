package com.normetro.rtsp.header.impl;

import com.normetro.http.header.impl.HTTPHeaderList;
import com.normetro.rtsp.header.Header;

/**
 * RTSP headers of one name kept together.
 */
public class RTSPHeaderList extends HTTPHeaderList<RTSPHeader> implements Header {

	public RTSPHeaderList(String name) {
		super(name);
	}
}
