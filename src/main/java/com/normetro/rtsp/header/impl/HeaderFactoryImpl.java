package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.PublicHeader;
import com.normetro.rtsp.header.TransportHeader;

import java.text.ParseException;
import java.util.List;

/**
 * Creates the RTSP headers a server sends; the HTTP ones (Content-Type...)
 * come from the HTTP factory.
 */
public class HeaderFactoryImpl extends com.normetro.http.header.impl.HeaderFactoryImpl {

	/**
	 * @param products the products and versions naming the server
	 */
	public Header createServerHeader(List<String> products) {
		ExtensionHeaderImpl header = new ExtensionHeaderImpl("Server");
		header.setValue(String.join(" ", products));
		return header;
	}

	/**
	 * @param method a method the server supports
	 */
	public PublicHeader createPublicHeader(String method) throws ParseException {
		PublicHeaderImpl header = new PublicHeaderImpl();
		header.setOptionTag(method);
		return header;
	}

	/**
	 * @param timeout the session timeout in seconds, left out when not positive
	 */
	public Header createSessionHeader(String sessionId, int timeout) {
		SessionHeaderImpl header = new SessionHeaderImpl(sessionId);
		if (timeout > 0) {
			header.setParameter("timeout", timeout);
		}
		return header;
	}

	/**
	 * Creates a Transport header; a port below 0 leaves its parameter out.
	 *
	 * @param delivery the delivery parameter (unicast), sent without a value
	 */
	public TransportHeader createTransportHeader(String protocol, String profile, String lowerTransport, String delivery,
		int clientPortLow, int clientPortHigh, int serverPortLow, int serverPortHigh) {
		TransportHeaderImpl header = new TransportHeaderImpl(protocol, profile, lowerTransport);
		header.setParameter(delivery, (Object) null);
		if (clientPortLow >= 0) {
			header.setParameter("client_port", (Object) (clientPortLow + "-" + clientPortHigh));
		}
		if (serverPortLow >= 0) {
			header.setParameter("server_port", (Object) (serverPortLow + "-" + serverPortHigh));
		}
		return header;
	}
}
