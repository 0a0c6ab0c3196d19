package com.normetro.rtsp;

import com.normetro.rtsp.message.Request;

import java.nio.ByteBuffer;

/**
 * Listener interface for RTSP session related events
 *
 */
public interface RTSPListener {
	
	/**
	 * Event indicating the RTSP session has been initialized and will begin
	 * negotiating the RTSP session setup with the remote.
	 * @param session The {@link Session} object for which the RTSP session is being setup.
	 */
	void rtspSessionStarted(Session session);
	
	/**
	 * Event indicating RTSP session setup has completed.
	 * @param session The {@link Session} object for which the RTSP session is being setup.
	 */
	void rtspSessionSetupCompleted(Session session);
	
	/**
	 * Event indicating the Session Description is needed for this RTSP session.
	 * @param session The {@link Session} object for which the RTSP session is being setup.
	 */
	void rtspSessionDescriptionNeeded(Session session);
	
	/**
	 * Event indicating the Session Description is available (viewable) for this RTSP session.
	 * 
	 * @param session The {@link Session} object for which the RTSP session is being setup.
	 */
	void rtspSessionDescriptionAvailable(Session session);
	
	/**
	 * Event indicating the RTSP session has ended.
	 * @param session The {@link Session} object for which the RTSP session is being setup.
	 */
	void rtspSessionEnded(Session session);
	
	/**
	 * Event indicating that data for this RTSP session is received.
	 * @param session - the session of the call
	 * @param rtpChannel the RTP channel of the data
	 * @param protocolChannel the protocol channel of the data
	 * @param data the received data
	 */
	void rtspData(Session session, RTPChannel rtpChannel, ProtocolChannel protocolChannel, ByteBuffer data);
	
	/**
	 * Event indicating a RTSP command was received for the Rtsp Session.
	 * 
	 * @param session the session the command belongs to
	 * @param rtspCommand the received request
	 */
	void rtspSessionCommandReceived(Session session, Request rtspCommand);

	/** Where RTP data belongs: the audio or video stream, or a whole interleaved frame */
	enum RTPChannel { AUDIO, VIDEO, INTERLEAVED }

	/** Whether data is RTP media or RTCP control */
	enum ProtocolChannel { RTP, RTCP }
	
	
}
