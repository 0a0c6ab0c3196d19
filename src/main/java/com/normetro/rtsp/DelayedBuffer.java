package com.normetro.rtsp;

import com.normetro.rtsp.RTSPListener.ProtocolChannel;
import com.normetro.rtsp.RTSPListener.RTPChannel;

import java.nio.ByteBuffer;

/**
 * A copy of a packet handed to a session, held back until its delay has
 * passed (the session's jitter buffer).
 */
public class DelayedBuffer {

	private final RTPChannel m_channel;

	private final ProtocolChannel m_protocol;

	private final ByteBuffer m_buffer;

	private final long m_releaseMs;

	public DelayedBuffer(ServerSession session, RTPChannel channel, ProtocolChannel protocol, ByteBuffer buffer, long delayMs) {
		m_channel = channel;
		m_protocol = protocol;
		m_buffer = ByteBuffer.allocate(buffer.remaining());
		m_buffer.put(buffer.duplicate()).flip();
		m_releaseMs = System.currentTimeMillis() + delayMs;
	}

	public boolean isDelayExpir(long nowMs) {
		return nowMs >= m_releaseMs;
	}

	public RTPChannel getChannel() {
		return m_channel;
	}

	public ProtocolChannel getProtocol() {
		return m_protocol;
	}

	public ByteBuffer getBuffer() {
		return m_buffer;
	}
}
