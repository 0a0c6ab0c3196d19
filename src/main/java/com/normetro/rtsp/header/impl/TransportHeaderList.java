package com.normetro.rtsp.header.impl;

/**
 * The transports of a Transport header, in the client's order of preference.
 */
public class TransportHeaderList extends RTSPHeaderList {

	public TransportHeaderList() {
		super(TransportHeaderImpl.NAME);
	}
}
