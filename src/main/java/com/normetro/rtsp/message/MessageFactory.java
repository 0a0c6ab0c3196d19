/*
 * Builds the RTSP/1.0 response to a request and copies the request's CSeq into it so the two can
 * be matched.
 */
package com.normetro.rtsp.message;

import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.rtsp.header.impl.CSeqHeaderImpl;
import com.normetro.rtsp.header.impl.StatusLine;

/**
 * Creates RTSP messages.
 */
public class MessageFactory {

	public static final String VERSION = "RTSP/1.0";

	/**
	 * Creates the response to a request, with the request's CSeq.
	 */
	public Response createResponse(int statusCode, Request request) {
		Response response = new Response();
		// Only 200 and 500 get a reason phrase; any other code gets an empty one.
		response.setStatusLine(new StatusLine(VERSION, statusCode, statusCode == 200 ? "OK"
			: statusCode == 500 ? "Internal Server Error" : ""));
		HTTPHeader cseq = (HTTPHeader) request.getHeader(CSeqHeaderImpl.NAME);
		// A request without a CSeq gets a response without one.
		if (cseq != null) {
			response.addHeader((HTTPHeader) cseq.clone());
		}
		return response;
	}
}
