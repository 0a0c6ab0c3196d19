package com.normetro.rtsp.header;

/**
 * The Transport header: protocol/profile[/lower transport] and parameters
 * such as client_port=low-high or interleaved=low-high.
 */
public interface TransportHeader extends ParametersHeader {

	/**
	 * @return the lower transport (TCP or UDP), or null when not given
	 */
	String getLowerTransport();

	/**
	 * @return the low port of the client_port parameter, or -1 without one
	 */
	int getClientPortLow();
}
