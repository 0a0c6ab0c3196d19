/*
 * Runs the server side of one RTSP session on top of the Session base class. handleMessage answers
 * each incoming Request and picks a branch by comparing its method with lookupStrings entries.
 * Those branches build an SDP description from m_properties, set up per-track UDP socket pairs or
 * interleaved channel ids, and move m_rtspState through setup, PLAYING, PAUSED and IDLE. A
 * description request that arrives before properties exist is parked and replayed from
 * setProperties. Media passed to sourceData goes through a jitter queue after play starts, then
 * sourceDataInternal frames it for interleaved sending or routes it to the UDP sockets while
 * counting video packets.
 */
package com.normetro.rtsp;

import android.util.Log;

import com.normetro.mimemessage.SDPMessage;
import com.normetro.mimemessage.SDPMessage.MediaDescription;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.BandwidthField;
import com.normetro.mimemessage.sdp.fields.ConnectionField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.OriginField;
import com.normetro.mimemessage.sdp.fields.SessionNameField;
import com.normetro.mimemessage.sdp.fields.TimeField;
import com.normetro.mimemessage.sdp.fields.VersionField;
import com.normetro.network.Socket;
import com.normetro.rtsp.RTSPListener.ProtocolChannel;
import com.normetro.rtsp.RTSPListener.RTPChannel;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.TransportHeaderList;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class ServerSession extends Session {
	/**
	 * Tag used by every Log.d call in this class.
	 */
	public static final String LOG_TAG = decode( "" );

	// Masked string table, unmasked once at class load.
	private static final String[] lookupStrings = {
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" ),
		decode( "" )
	};

	/**
	 * Track suffix: a setup URL ending with this value selects video, and it is appended after
	 * lookupStrings[18] in the video media description.
	 */
	private static String m_videoId = decode( "" );

	/**
	 * Audio counterpart of m_videoId; setup checks it before the video suffix, so a URL matching
	 * both is treated as audio.
	 */
	private static String m_audioId = decode( "" );

	/**
	 * Value list passed to createServerHeader for every response.
	 */
	private static final List<String> SERVER = new ArrayList<String>();

	static {
		SERVER.add( decode( "" ) );
	}

	/**
	 * Shared by all sessions; generateSessionId is static synchronized so calls on it do not
	 * interleave.
	 */
	private static final SecureRandom sessionIdRandom = new SecureRandom();

	/**
	 * Request parked by handleMessage when no properties exist yet; setProperties replays it once
	 * and then clears it.
	 */
	private Request m_describeRequest;

	private boolean doLog = false;

	private boolean m_disableAudio;

	/**
	 * Next expected 16-bit video RTP sequence number; 0 means not yet known, so the next packet is
	 * not counted as a loss.
	 */
	public int m_expectedVideoSeqNum;

	/**
	 * Delay given to each packet queued while m_buffering is true after play starts.
	 */
	private long m_JitterBufferDurationMs = 500;

    /**
     * Built by the setup branch and echoed in the play response header.
     */
    private String m_playUrl;

	private RtspState m_rtspState = RtspState.IDLE;

	/**
	 * Set only by the first request on the two branches that read it, then kept.
	 */
	private String m_requestURI = null;

	/**
	 * Session-wide totals, logged by endSession and never reset.
	 */
	public int m_totalRxPktDropped;

	public int m_totalRxPkts;

	/**
	 * Per-interval counters, cleared by resetStats; m_nTxBytes sums payload bytes without the
	 * 4-byte interleave header.
	 */
	public int m_nRxPkts;

	public int m_nRxFrames;

	public int m_nRxPktDropped;

	public int m_nTxPkts;

	public int m_nTxBytes;

	/**
	 * Holds packets in arrival order while the jitter buffer fills or still has entries, so later
	 * packets cannot overtake queued ones.
	 */
	private LinkedList<DelayedBuffer> delayQueue = new LinkedList<DelayedBuffer>();

	/**
	 * Largest queue size seen since the last play request, for the log in sourceData.
	 */
	private int maxDelayQueueDepth = 0;

	/**
	 * Set by the play branch and cleared when the first queued packet expires.
	 */
	private boolean m_buffering = false;

	public ServerSession( com.normetro.core.Thread thread, Socket recvSocket,
		Socket sendSocket, RTSPListener listener, boolean disableAudio ) {
		// Sockets and listener are kept by Session; all counters start at zero.
		super( thread, recvSocket, sendSocket, listener );
		m_disableAudio = disableAudio;
		m_expectedVideoSeqNum = 0;
		m_totalRxPktDropped = 0;
		m_totalRxPkts = 0;
		m_nRxPkts = 0;
		m_nRxPktDropped = 0;
	}

	// Undoes the XOR masking of stored strings, using a repeating five-value key.
	private static String decode( String masked ) {
		// Each char is XORed with a key picked by its index mod 5, so indexes 0, 5 and 10 share a
		// key. Since XOR is its own inverse, this restores the stored text, and intern makes equal
		// results share one instance.
		char[] chars = masked.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 84;
					break;
			}
			chars[ i ] = ( char ) ( key ^ chars[ i ] );
		}
		return new String( chars ).intern();
	}

	private void UpdateRxStats( RTPChannel channel, ByteBuffer buffer ) {
		// Reads only video packets. Interleaved input carries a 4-byte header before the RTP
		// header, so the sequence number sits at offset 6 instead of 2, and the marker bit is in
		// the byte just before it.
		int seqNumOffset = 0;
		if ( channel == RTPChannel.INTERLEAVED ) {
			// Byte 1 of an interleaved frame is its channel id; frames on any other channel,
			// including video RTCP, are not counted.
			if ( buffer.get( buffer.position() + 1 ) != ( byte ) VIDEO_CHANNEL_ID ) {
				return;
			} else {
				seqNumOffset = 6;
			}
		} else if ( channel == RTPChannel.VIDEO ) {
			seqNumOffset = 2;
		} else {
			return;
		}
		++m_totalRxPkts;
		++m_nRxPkts;

		// Example: a second RTP header byte of 0xE0 has bit 0x80 set, so one frame is counted.
		boolean markerBit = ( buffer.get( buffer.position() + seqNumOffset - 1 ) & 0x80 ) == 0x80;
		if ( markerBit ) {
			++m_nRxFrames;
		}

		// Big-endian 16-bit read, e.g. bytes 0x01 0x2C give 300.
		int videoSeqNum = ( ( buffer.get( buffer.position() + seqNumOffset ) & 0xff ) << 8 ) + ( buffer
			.get( buffer.position() + seqNumOffset + 1 ) & 0xff );
		if ( m_expectedVideoSeqNum != videoSeqNum ) {
			if ( m_expectedVideoSeqNum != 0 ) {
				Log.d( LOG_TAG, lookupStrings[ 5 ] + videoSeqNum + lookupStrings[ 6 ]
					+ m_expectedVideoSeqNum );
				// Only forward gaps count as drops: expected 100 and received 103 adds 3, while a
				// late or repeated packet with a lower number adds nothing but still resets the
				// expectation.
				if ( videoSeqNum - m_expectedVideoSeqNum > 0 ) {
					m_totalRxPktDropped += videoSeqNum - m_expectedVideoSeqNum;
					m_nRxPktDropped += videoSeqNum - m_expectedVideoSeqNum;
				}
			}
			m_expectedVideoSeqNum = videoSeqNum + 1;
		} else {
			++m_expectedVideoSeqNum;
		}
		// Keeps the value within 16 bits, so after 65535 the next expected number is 0.
		m_expectedVideoSeqNum &= 0xffff;
	}

	private static synchronized String generateSessionId() {
		// Current milliseconds followed by a random double in text form, e.g. the millisecond
		// count then "0.4821...".
		return Long.toString( System.currentTimeMillis() ) + Double.toString( sessionIdRandom.nextDouble() );
	}

	/**
	 * Ends the session like endSession but without logging totals; used after a response fails.
	 */
	private void release() {
		m_rtspState = RtspState.IDLE;
		super.endSession();
	}

	public String GetRequestURI() {
		return m_requestURI;
	}

	/**
	 * Logs the packet count and, only when it is non-zero, the integer average bytes per packet
	 * (e.g. 3000 bytes over 4 packets logs 750).
	 */
	public void PrintStats( long msSinceLastRxMedia ) {
		Log.d( LOG_TAG, lookupStrings[ 2 ] + m_nTxPkts );
		if ( m_nTxPkts > 0 ) {
			Log.d( LOG_TAG, lookupStrings[ 3 ] + m_nTxBytes / m_nTxPkts );
		}
	}

	@Override
	public void endSession() {
		Log.d( LOG_TAG, lookupStrings[ 1 ] + m_totalRxPkts + lookupStrings[ 0 ]
			+ m_totalRxPktDropped );
		m_rtspState = RtspState.IDLE;
		super.endSession();
	}

	public void handleMessage( Message message, InetSocketAddress remoteAddress ) {
		// Responses and other messages are ignored.
		if ( !( message instanceof Request ) ) {
			return;
		}
		final Request request = ( Request ) message;
		boolean sendResponse = true;
		boolean sessionStarted = false;
		Response response = null;

		String method;

		try {
			// Every branch starts from a 200 response; any exception replaces it with null so that
			// finally sends a 500 instead.
			response = m_messageFactory.createResponse( 200, request );

			response.addHeader( m_headerFactory.createServerHeader( SERVER ) );

			method = request.getMethod();
			if ( method.equals( lookupStrings[ 41 ] ) ) {
				if ( m_requestURI == null ) {
					m_requestURI = request.getRequestURI().toString();
				}
				response.addHeader( m_headerFactory
					.createPublicHeader( lookupStrings[ 45 ] ) );
				response.addHeader( m_headerFactory
					.createPublicHeader( lookupStrings[ 47 ] ) );
				response.addHeader( m_headerFactory
					.createPublicHeader( lookupStrings[ 7 ] ) );
				response.addHeader( m_headerFactory
					.createPublicHeader( lookupStrings[ 30 ] ) );
				response.addHeader( m_headerFactory
					.createPublicHeader( lookupStrings[ 51 ] ) );
				// Returns the method list and lets the listener see the request before the
				// response goes out in finally.
				m_listener.rtspSessionCommandReceived( this, request );
			} else if ( method.equals( lookupStrings[ 45 ] ) ) {
				if ( m_requestURI == null ) {
					m_requestURI = request.getRequestURI().toString();
				}
				// Gives the listener one chance to supply properties synchronously, e.g. by
				// calling setProperties from inside this callback.
				if ( m_properties == null ) {
					m_listener.rtspSessionDescriptionNeeded( this );
				}
				if ( m_properties == null ) {
					// Answered later from setProperties() once the description is available
					Log.d( LOG_TAG, lookupStrings[ 42 ] );
					// The return still runs finally, but sendResponse is false so nothing is sent
					// now. The replay passes a null remoteAddress, which this branch never reads.
					m_describeRequest = request;
					sendResponse = false;
					return;
				}
				// One timestamp feeds the origin session id, the version and an attribute, so all
				// three match within a description.
				long sessionTimestamp = System.currentTimeMillis();
				SDPMessage sdpMessage = new SDPMessage();

				VersionField versionField = new VersionField();
				sdpMessage.addGenericField( versionField );

				OriginField originField = new OriginField();
				originField.setSessionId( sessionTimestamp );
				originField.setSessionVersion( sessionTimestamp );
				originField.setAddress( m_recvSocket
					.getLocalAddress().getAddress().getHostAddress() );
				sdpMessage.addGenericField( originField );

				SessionNameField sessionNameField = new SessionNameField();
				sessionNameField.setSessionName( lookupStrings[ 48 ] );
				sdpMessage.addGenericField( sessionNameField );

				ConnectionField connectionField = new ConnectionField();
				connectionField.setAddress( lookupStrings[ 38 ] );
				sdpMessage.addGenericField( connectionField );

				TimeField timeField = new TimeField();
				sdpMessage.addGenericField( timeField );

				AttributeField attributeField = new AttributeField();
				attributeField.setAttributeField( lookupStrings[ 27 ] );
				sdpMessage.addGenericField( attributeField );

				attributeField = new AttributeField();
				attributeField.setAttributeField( lookupStrings[ 46 ] );
				sdpMessage.addGenericField( attributeField );

				attributeField = new AttributeField();
				attributeField.setAttributeField( lookupStrings[ 33 ]
					+ sessionTimestamp );
				sdpMessage.addGenericField( attributeField );

				String videoLine = ( String ) m_properties.get( lookupStrings[ 49 ] );
				if ( videoLine != null && videoLine.length() > 0 ) {
					videoLine = videoLine.trim();
					MediaDescription mediaDescription = new MediaDescription();

					MediaDescriptionField mediaDescriptionField = new MediaDescriptionField();
					mediaDescriptionField.setMedia( lookupStrings[ 40 ] );
					mediaDescriptionField.setPort( 0 );
					// The format is the text before the first space, e.g. "96 H264/90000" gives
					// "96". A line with no space makes indexOf return -1, substring throws, and
					// the client gets a 500.
					mediaDescriptionField.addFormat( videoLine.substring( 0, videoLine
						.indexOf( ' ' ) ) );
					mediaDescription.addField( mediaDescriptionField );

					BandwidthField bandwidthField = new BandwidthField();
					bandwidthField.setBandwidth( 1536 );
					mediaDescription.addField( bandwidthField );

					AttributeField videoLineField = new AttributeField();
					videoLineField.setAttributeField( lookupStrings[ 37 ]
						+ videoLine );
					mediaDescription.addField( videoLineField );

					AttributeField videoIdField = new AttributeField();
					videoIdField.setAttributeField( lookupStrings[ 18 ]
						+ m_videoId );
					mediaDescription.addField( videoIdField );

					String videoParameterLine = ( String ) m_properties.get( lookupStrings[ 26 ] );
					if ( videoParameterLine != null && videoParameterLine.length() > 0 ) {
						AttributeField videoParameterField = new AttributeField();
						videoParameterField.setAttributeField( lookupStrings[ 35 ]
							+ videoParameterLine );
						mediaDescription.addField( videoParameterField );
					}

					String videoInfoLine = ( String ) m_properties.get( lookupStrings[ 11 ] );
					if ( videoInfoLine != null && videoInfoLine.length() > 0 ) {
						AttributeField videoInfoField = new AttributeField();
						videoInfoField.setAttributeField( lookupStrings[ 22 ] + videoInfoLine );
						mediaDescription.addField( videoInfoField );
					}

					sdpMessage.addMediaDescription( mediaDescription );
				}

				String audioLine = ( String ) m_properties.get( lookupStrings[ 50 ] );
				if ( audioLine != null && audioLine.length() > 0 ) {
					audioLine = audioLine.trim();
					MediaDescription mediaDescription = new MediaDescription();

					MediaDescriptionField mediaDescriptionField = new MediaDescriptionField();
					mediaDescriptionField.setMedia( lookupStrings[ 13 ] );
					mediaDescriptionField.setPort( 0 );
					// Same first-token rule as the video line, applied to the audio property.
					mediaDescriptionField.addFormat( audioLine.substring( 0, audioLine
						.indexOf( ' ' ) ) );
					mediaDescription.addField( mediaDescriptionField );

					BandwidthField bandwidthField = new BandwidthField();
					bandwidthField.setBandwidth( 16 );
					mediaDescription.addField( bandwidthField );

					AttributeField audioLineField = new AttributeField();
					audioLineField.setAttributeField( lookupStrings[ 37 ]
						+ audioLine );
					mediaDescription.addField( audioLineField );

					AttributeField audioIdField = new AttributeField();
					audioIdField.setAttributeField( lookupStrings[ 18 ]
						+ m_audioId );
					mediaDescription.addField( audioIdField );

					String audioParameterLine = ( String ) m_properties.get( lookupStrings[ 29 ] );
					if ( audioParameterLine != null && audioParameterLine.length() > 0 ) {
						AttributeField audioParameterField = new AttributeField();
						audioParameterField.setAttributeField( lookupStrings[ 35 ]
							+ audioParameterLine );
						mediaDescription.addField( audioParameterField );
					}

					String audioInfoLine = ( String ) m_properties.get( lookupStrings[ 20 ] );
					if ( audioInfoLine != null && audioInfoLine.length() > 0 ) {
						AttributeField audioInfoField = new AttributeField();
						audioInfoField.setAttributeField( lookupStrings[ 24 ] + audioInfoLine );
						mediaDescription.addField( audioInfoField );
					}

					sdpMessage.addMediaDescription( mediaDescription );
				}

				response.setContent(
					sdpMessage,
					m_headerFactory.createContentTypeHeader( lookupStrings[ 28 ],
						lookupStrings[ 14 ] ) );
			} else if ( method.equals( lookupStrings[ 47 ] ) ) {
				// Created on the first setup and reused for later tracks, so audio and video share
				// one session id.
				if ( m_sessionId == null ) {
					m_sessionId = generateSessionId();
				}
				String trackUrl = request.getRequestLine().getURI().toString();
				// When the track URL lacks lookupStrings[16], the stored play URL is made by
				// replacing lookupStrings[53] with it.
				if ( !trackUrl.contains( lookupStrings[ 16 ] ) ) {
					m_playUrl = trackUrl.replace( lookupStrings[ 53 ], lookupStrings[ 16 ] );
				} else {
					m_playUrl = trackUrl;
				}
				response.addHeader( m_headerFactory.createSessionHeader(
					m_sessionId, m_sessionTimeout ) );

				TransportHeaderList transportList = ( TransportHeaderList )
				request.getHeader( lookupStrings[ 25 ] );
				// A missing Transport header makes transportList null and getFirst throws, which
				// also ends in a 500.
				TransportHeader transport = ( TransportHeader ) transportList.getFirst();

				if ( transport == null ) {
					Log.d( LOG_TAG, lookupStrings[ 31 ] );
					throw new IOException( lookupStrings[ 52 ] );
				}
				// A missing lower transport is handled like lookupStrings[17] and gets a UDP
				// socket pair aimed at the client's host and low port.
				if ( transport.getLowerTransport() == null
					|| transport.getLowerTransport().equals( lookupStrings[ 17 ] ) ) {
					int clientRtpPort = transport.getClientPortLow();
					int serverRtpPort;
					if ( trackUrl.endsWith( m_audioId ) ) {
						serverRtpPort = ( m_audioSocketPair = createUDPSocketPair( new InetSocketAddress( remoteAddress
							.getAddress().getHostAddress(), clientRtpPort ) ) )[ 0 ]
							.getLocalAddress().getPort();
						m_rtspState = RtspState.SETUP_AUDIO_COMPLETE;
					} else if ( trackUrl.endsWith( m_videoId ) ) {
						serverRtpPort = ( m_videoSocketPair = createUDPSocketPair( new InetSocketAddress( remoteAddress
							.getAddress().getHostAddress(), clientRtpPort ) ) )[ 0 ]
							.getLocalAddress().getPort();
						m_rtspState = RtspState.SETUP_VIDEO_COMPLETE;
					} else {
						Log.d( LOG_TAG, lookupStrings[ 39 ] + trackUrl );
						throw new IOException( lookupStrings[ 21 ] + trackUrl );
					}
					response.addHeader( m_headerFactory.createTransportHeader(
						lookupStrings[ 55 ], lookupStrings[ 10 ],
						lookupStrings[ 17 ], lookupStrings[ 9 ], clientRtpPort,
						clientRtpPort + 1, serverRtpPort, serverRtpPort + 1 ) );
				} else if ( transport.getLowerTransport().equals( lookupStrings[ 32 ] ) ) {
					// Interleaved tracks need no sockets: the track gets its channel id n for RTP
					// and n + 1 for the other stream, e.g. "n-n+1" in the header parameter.
					int interleaveRtpChannel;
					if ( trackUrl.endsWith( m_audioId ) ) {
						interleaveRtpChannel = AUDIO_CHANNEL_ID;
						m_rtspState = RtspState.SETUP_AUDIO_COMPLETE;
					} else if ( trackUrl.endsWith( m_videoId ) ) {
						interleaveRtpChannel = VIDEO_CHANNEL_ID;
						m_rtspState = RtspState.SETUP_VIDEO_COMPLETE;
					} else {
						Log.d( LOG_TAG, lookupStrings[ 39 ] + trackUrl );
						throw new IOException( lookupStrings[ 21 ] + trackUrl );
					}
					TransportHeader responseTransportHeader = m_headerFactory
						.createTransportHeader( lookupStrings[ 55 ],
							lookupStrings[ 10 ], lookupStrings[ 32 ],
							lookupStrings[ 9 ], -1, -1, -1, -1 );
					responseTransportHeader.setParameter( lookupStrings[ 44 ],
						interleaveRtpChannel + "-" + ( interleaveRtpChannel + 1 ) );
					response.addHeader( responseTransportHeader );
					// Once set, this flag switches all later sending to framed output on
					// m_sendSocket. Any other lower transport adds no Transport header and leaves
					// the state as it was.
					m_interleaved = true;
				}
				if ( m_interleaved ) {
					// Header buffers are created with '$' in byte 0; sourceDataInternal fills in
					// the channel and length bytes for each packet.
					m_audioHeaderBuffer = ByteBuffer.allocate( 4 );
					m_audioHeaderBuffer.put( 0, ( byte ) '$' );
					m_videoHeaderBuffer = ByteBuffer.allocate( 4 );
					m_videoHeaderBuffer.put( 0, ( byte ) '$' );
				}
			} else if ( method.equals( lookupStrings[ 7 ] ) ) {
				response.addHeader( m_headerFactory.createSessionHeader( m_sessionId,	m_sessionTimeout ) );
				response.addHeader( lookupStrings[ 54 ], lookupStrings[ 34 ] + m_playUrl + lookupStrings[ 43 ]);
				response.addHeader( lookupStrings[ 19 ], lookupStrings[ 15 ] );
				response.addHeader( lookupStrings[ 23 ], lookupStrings[ 8 ] );
				// Restarts jitter buffering, so packets from before this play request are dropped
				// and new ones are held for m_JitterBufferDurationMs.
				delayQueue.clear();
				maxDelayQueueDepth = 0;
				m_buffering = true;
				m_rtspState = RtspState.PLAYING;
				// Tells finally to call rtspSessionStarted, and only after the response was sent
				// without error.
				sessionStarted = true;
			} else if ( method.equals( lookupStrings[ 30 ] ) ) {
				response.addHeader( m_headerFactory.createSessionHeader(
					m_sessionId, m_sessionTimeout ) );
				m_rtspState = RtspState.PAUSED;
				m_listener.rtspSessionCommandReceived( this, request );
				// Zeroing the expectation keeps the gap over the pause from being counted as
				// dropped packets.
				m_expectedVideoSeqNum = 0;
			} else if ( method.equals( lookupStrings[ 51 ] ) ) {
				// This branch sends no response, returns to IDLE and discards any queued media.
				sendResponse = false;
				m_rtspState = RtspState.IDLE;
				delayQueue.clear();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			response = null;
			Log.d( LOG_TAG, lookupStrings[ 12 ], e );
		} finally {
			// Sending failures and 500 responses both end the session through release.
			if ( sendResponse ) {
				boolean errorOccurred = false;
				try {
					if ( response == null ) {
						response = m_messageFactory.createResponse( 500, request );
						errorOccurred = true;
					}
					send( response );
					if ( sessionStarted ) {
						m_listener.rtspSessionStarted( this );
					}
				} catch ( Exception e ) {
					e.printStackTrace();
					Log.d( LOG_TAG, lookupStrings[ 36 ], e );
					errorOccurred = true;
				}
				if ( errorOccurred ) {
					release();
				}
			}
		}
	}

	public void resetStats() {
		// Only per-interval counters are cleared; the total counters survive.
		m_nTxPkts = 0;
		m_nTxBytes = 0;
		m_nRxFrames = 0;
		m_nRxPktDropped = 0;
		m_nRxPkts = 0;
	}

	@Override
	public void setProperties( Properties properties ) {
		super.setProperties( properties );
		// Replays a parked description request now that properties exist, then clears it so it is
		// answered only once.
		if ( m_describeRequest != null ) {
			handleMessage( m_describeRequest, null );
			m_describeRequest = null;
		}
	}

	public void sourceData( RTPChannel channel, ProtocolChannel protocol, ByteBuffer buffer ) {
		// Queuing only applies while playing. Once buffering ends, packets still pass through the
		// queue until it empties, which keeps their order.
		boolean delayPacket = m_rtspState == RtspState.PLAYING && ( m_buffering || delayQueue.size() > 0 );
		if ( delayPacket ) {
			long delayMs = 0L;
			if ( m_buffering ) {
				// Only packets arriving during buffering get the delay; later ones get 0 and leave
				// as soon as those ahead of them have gone.
				delayMs = m_JitterBufferDurationMs;
			}
			delayQueue.add( new DelayedBuffer( this, channel, protocol, buffer, delayMs ) );
			if ( delayQueue.size() > maxDelayQueueDepth ) {
				maxDelayQueueDepth = delayQueue.size();
			}
            DelayedBuffer delayedBuffer = delayQueue.peek();
			long nowMs = System.currentTimeMillis();
			// The queue drains only when a packet arrives: each expired head entry is sent in
			// order, and the first expiry ends buffering.
			while ( delayedBuffer != null && delayedBuffer.isDelayExpir( nowMs ) ) {
				if ( ( m_buffering ) && doLog ) {
					Log.d( LOG_TAG, lookupStrings[ 4 ] + maxDelayQueueDepth );
				}
				m_buffering = false;
				delayQueue.poll();
				sourceDataInternal( delayedBuffer.getChannel(), delayedBuffer.getProtocol(), delayedBuffer.getBuffer() );
				delayedBuffer = delayQueue.peek();
			}
		} else {
			sourceDataInternal( channel, protocol, buffer );
		}
	}

	public void sourceDataInternal( RTPChannel channel, ProtocolChannel protocol, ByteBuffer buffer ) {
		try {
			// Media outside PLAYING is dropped; it is logged only while no video packet has ever
			// been counted.
			if ( m_rtspState == RtspState.PLAYING ) {
				UpdateRxStats( channel, buffer );
		        // Taken before sending, since a send may move the buffer position.
		        int len = buffer.limit() - buffer.position();
		        if ( m_interleaved ) {
					if ( channel == RTPChannel.AUDIO ) {
						if ( !m_disableAudio ) {
							// Big-endian length from buffer.limit(), e.g. a limit of 1400 gives
							// bytes 0x05 and 0x78.
							m_audioHeaderBuffer.put( 2, ( byte ) ( buffer.limit() >> 8 ) );
							m_audioHeaderBuffer.put( 3, ( byte ) ( buffer.limit() & 0xFF ) );
							// RTP goes on the track's base channel id, and any other protocol,
							// including null, on id + 1.
							if ( protocol != null && protocol == ProtocolChannel.RTP ) {
								m_audioHeaderBuffer.put( 1, ( byte ) AUDIO_CHANNEL_ID );
							} else {
								m_audioHeaderBuffer.put( 1, ( byte ) ( AUDIO_CHANNEL_ID + 1 ) );
							}
							m_sendSocket.send( m_audioHeaderBuffer );
							m_sendSocket.send( buffer );
						} else {
							// Disabled audio is discarded, though it still counts toward m_nTxPkts
							// below.
							buffer.clear();
						}
		            } else if ( channel == RTPChannel.VIDEO ) {
		                m_videoHeaderBuffer.put( 2, ( byte ) ( buffer.limit() >> 8 ) );
		                m_videoHeaderBuffer.put( 3, ( byte ) ( buffer.limit() & 0xFF ) );
		    			if ( protocol != null && protocol == ProtocolChannel.RTP ) {
		    				m_videoHeaderBuffer.put( 1, ( byte ) VIDEO_CHANNEL_ID );
		    			} else {
		    				m_videoHeaderBuffer.put( 1, ( byte ) ( VIDEO_CHANNEL_ID + 1 ) );
		    			}
		            	m_sendSocket.send( m_videoHeaderBuffer );
		            	m_sendSocket.send( buffer );
		            } else {
		            	// Data on any other channel is sent unchanged on m_sendSocket.
		            	m_sendSocket.send( buffer );
		            }
		        } else {
		            if ( channel == RTPChannel.AUDIO ) {
						if ( !m_disableAudio ) {
							// RTP goes to socket 0 of the pair and anything else to socket 1,
							// matching the two ports advertised at setup.
							if ( protocol != null && protocol == ProtocolChannel.RTP ) {
								m_audioSocketPair[ 0 ].send( buffer );
							} else {
								m_audioSocketPair[ 1 ].send( buffer );
							}
						} else {
							buffer.clear();
						}
		            } else if ( channel == RTPChannel.VIDEO ) {
		    			if ( protocol != null && protocol == ProtocolChannel.RTP ) {
		    				m_videoSocketPair[ 0 ].send( buffer );
		    			} else {
		    				m_videoSocketPair[ 1 ].send( buffer );
		    			}
		            } else {
		    			// Interleaved frame: channel id in byte 1, payload after the 4-byte header
		    			ByteBuffer frame = buffer.slice();
		    			byte interleaveChannel = frame.get( 1 );
		                frame.position( 4 );
		                if ( interleaveChannel == ( byte ) VIDEO_CHANNEL_ID ) {
		                    m_videoSocketPair[ 0 ].send( frame );
		                } else if ( interleaveChannel == ( byte ) AUDIO_CHANNEL_ID ) {
							if ( !m_disableAudio ) {
								m_audioSocketPair[ 0 ].send( frame );
							} else {
								frame.clear();
							}
		                } else if ( interleaveChannel == ( byte ) ( VIDEO_CHANNEL_ID + 1 ) ) {
		                    m_videoSocketPair[ 1 ].send( frame );
		                } else if ( interleaveChannel == ( byte ) ( AUDIO_CHANNEL_ID + 1 ) ) {
							if ( !m_disableAudio ) {
								m_audioSocketPair[ 1 ].send( frame );
							} else {
								frame.clear();
							}
		                } else {
		    				Log.d( LOG_TAG, lookupStrings[ 58 ] + interleaveChannel );
		    				// Unknown channel ids are logged and the exception is caught below, so
		    				// the frame is dropped without sending or counting.
		    				throw new IOException( lookupStrings[ 57 ] );
		                }
		            }
		        }
		        ++m_nTxPkts;
		        m_nTxBytes += len;
	        } else if ( m_totalRxPkts == 0 ) {
				Log
					.d( LOG_TAG, lookupStrings[ 56 ] + m_rtspState + lookupStrings[ 59 ]
						+ buffer.limit() );
	        }
        } catch ( Exception e ) {
			// Every failure is caught and logged here, so one failed packet never stops the stream
			// or ends the session.
			if ( channel == null ) {
				Log.d( LOG_TAG, lookupStrings[ 60 ] );
			}
			else {
				Log.d( LOG_TAG, lookupStrings[ 61 ] + channel );
			}
        }
	}

}
