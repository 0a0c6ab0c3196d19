package com.normetro.rtsp;

import android.util.Log;

import com.normetro.network.Socket;
import com.normetro.rtsp.RTSPListener.ProtocolChannel;
import com.normetro.rtsp.RTSPListener.RTPChannel;
import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.MessageFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

/**
 * An RTSP session over one TCP connection. Its receive loop, run by the core
 * thread once {@link #start()} is called, parses the RTSP messages that arrive
 * and hands each to {@link #handleMessage}, and hands each '$' interleaved
 * frame (header included) to the listener.
 */
public abstract class Session {

	private static final String LOG_TAG = "RtspSession";

	/** Interleaved channel of the video RTP data; RTCP uses the next one */
	public static final int VIDEO_CHANNEL_ID = 0;

	/** Interleaved channel of the audio RTP data; RTCP uses the next one */
	public static final int AUDIO_CHANNEL_ID = 2;

	protected final com.normetro.core.Thread m_thread;

	protected final Socket m_recvSocket;

	protected final Socket m_sendSocket;

	protected final RTSPListener m_listener;

	protected Properties m_properties;

	protected String m_sessionId;

	/** Session timeout in seconds */
	protected int m_sessionTimeout = 60;

	protected final MessageFactory m_messageFactory = new MessageFactory();

	protected final HeaderFactoryImpl m_headerFactory = new HeaderFactoryImpl();

	/** True when the media goes interleaved over the RTSP connection */
	protected boolean m_interleaved;

	/** RTP and RTCP sockets of each stream sent over UDP */
	protected Socket[] m_audioSocketPair;

	protected Socket[] m_videoSocketPair;

	/** '$', channel and length put before each interleaved packet */
	protected ByteBuffer m_audioHeaderBuffer;

	protected ByteBuffer m_videoHeaderBuffer;

	private volatile boolean m_running;

	protected Session(com.normetro.core.Thread thread, Socket recvSocket, Socket sendSocket, RTSPListener listener) {
		m_thread = thread;
		m_recvSocket = recvSocket;
		m_sendSocket = sendSocket;
		m_listener = listener;
	}

	/**
	 * Handles a message that arrived from the remote.
	 */
	public abstract void handleMessage(Message message, InetSocketAddress remoteAddress);

	/**
	 * Starts the receive loop on the core thread.
	 */
	public void start() {
		m_running = true;
		m_thread.execute(new Runnable() {
			public void run() {
				receive();
			}
		});
	}

	public void setProperties(Properties properties) {
		m_properties = properties;
	}

	/**
	 * Sends a message on the RTSP connection.
	 */
	public void send(Message message) throws IOException {
		m_sendSocket.send(ByteBuffer.wrap(message.encode().getBytes(StandardCharsets.ISO_8859_1)));
	}

	/**
	 * Binds an RTP socket (even port) and an RTCP socket (the next port) on the
	 * address of the RTSP connection, connected to the client's RTP port and
	 * the one after it.
	 */
	protected Socket[] createUDPSocketPair(InetSocketAddress remoteRtpAddress) throws IOException {
		InetSocketAddress local = m_recvSocket.getLocalAddress();
		for (int attempt = 0; attempt < 50; attempt++) {
			DatagramChannel rtp = DatagramChannel.open();
			DatagramChannel rtcp = null;
			try {
				rtp.bind(new InetSocketAddress(local.getAddress(), 0));
				int port = ((InetSocketAddress) rtp.getLocalAddress()).getPort();
				if (port % 2 == 0 && port < 65535) {
					rtcp = DatagramChannel.open();
					rtcp.bind(new InetSocketAddress(local.getAddress(), port + 1));
					rtp.connect(remoteRtpAddress);
					rtcp.connect(new InetSocketAddress(remoteRtpAddress.getAddress(), remoteRtpAddress.getPort() + 1));
					return new Socket[] { new Socket(rtp), new Socket(rtcp) };
				}
			} catch (IOException e) {
				Log.d(LOG_TAG, "UDP port pair not bound: " + e);
			}
			rtp.close();
			if (rtcp != null) {
				rtcp.close();
			}
		}
		throw new IOException("no free UDP port pair on " + local.getAddress());
	}

	/**
	 * Closes the session's sockets and tells the listener.
	 */
	public void endSession() {
		m_running = false;
		m_recvSocket.close();
		m_sendSocket.close();
		for (Socket[] pair : new Socket[][] { m_audioSocketPair, m_videoSocketPair }) {
			if (pair != null) {
				pair[0].close();
				pair[1].close();
			}
		}
		m_listener.rtspSessionEnded(this);
	}

	/**
	 * The receive loop: reads from the connection until it closes, keeping
	 * what has not yet been handled in front of what arrives next.
	 */
	private void receive() {
		ByteBuffer input = ByteBuffer.allocate(65536 + 4);
		MessageParser parser = new MessageParser();
		try {
			InetSocketAddress remoteAddress = m_recvSocket.getRemoteAddress();
			while (m_running && m_recvSocket.receive(input) >= 0) {
				input.flip();
				while (input.hasRemaining()) {
					int start = input.position();
					if (input.get(start) == '$') {
						// '$', channel, 16-bit length, data; RTP on even channels, RTCP on odd ones
						int length = input.remaining() < 4 ? -1 : 4 + (input.getShort(start + 2) & 0xFFFF);
						if (length < 0 || input.remaining() < length) {
							break;
						}
						ByteBuffer frame = ByteBuffer.allocate(length);
						frame.put(input.array(), start, length).flip();
						input.position(start + length);
						ProtocolChannel protocol = (frame.get(1) & 1) == 0 ? ProtocolChannel.RTP : ProtocolChannel.RTCP;
						m_listener.rtspData(this, RTPChannel.INTERLEAVED, protocol, frame);
						continue;
					}
					// the text up to the next interleaved frame
					int end = start;
					while (end < input.limit() && input.get(end) != '$') {
						end++;
					}
					String text = new String(input.array(), start, end - start, StandardCharsets.ISO_8859_1);
					List<Message> messages;
					try {
						messages = parser.parseStream(text);
					} catch (Exception e) {
						Log.d(LOG_TAG, "unparsable text dropped: " + e);
						input.position(end);
						continue;
					}
					if (messages == null) {
						if (end == input.limit()) {
							break;
						}
						input.position(end);
						continue;
					}
					input.position(start + parser.getCharsConsumed());
					for (Message message : messages) {
						handleMessage(message, remoteAddress);
					}
				}
				input.compact();
				if (!input.hasRemaining()) {
					Log.d(LOG_TAG, "no message end in " + input.capacity() + " bytes, dropped");
					input.clear();
				}
			}
		} catch (IOException e) {
			Log.d(LOG_TAG, "receive ended: " + e);
		}
		if (m_running) {
			endSession();
		}
	}
}
