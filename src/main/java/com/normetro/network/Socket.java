package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.NetworkChannel;
import java.nio.channels.SocketChannel;

/**
 * A TCP connection or a connected UDP socket, over a blocking NIO channel.
 */
public class Socket {

	private final ByteChannel m_channel;

	public Socket(SocketChannel channel) {
		m_channel = channel;
	}

	public Socket(DatagramChannel channel) {
		m_channel = channel;
	}

	public InetSocketAddress getLocalAddress() throws IOException {
		return (InetSocketAddress) ((NetworkChannel) m_channel).getLocalAddress();
	}

	public InetSocketAddress getRemoteAddress() throws IOException {
		if (m_channel instanceof SocketChannel) {
			return (InetSocketAddress) ((SocketChannel) m_channel).getRemoteAddress();
		}
		return (InetSocketAddress) ((DatagramChannel) m_channel).getRemoteAddress();
	}

	/**
	 * Sends the bytes from the buffer's position to its limit (one datagram
	 * for UDP). The buffer's position is left as it was, so a header buffer
	 * can be sent again after its bytes are changed.
	 */
	public synchronized void send(ByteBuffer buffer) throws IOException {
		ByteBuffer data = buffer.duplicate();
		while (data.hasRemaining()) {
			m_channel.write(data);
		}
	}

	/**
	 * Reads what has arrived into the buffer, blocking until something has.
	 *
	 * @return the number of bytes read, or -1 at the end of the stream
	 */
	public int receive(ByteBuffer buffer) throws IOException {
		return m_channel.read(buffer);
	}

	public void close() {
		try {
			m_channel.close();
		} catch (IOException e) {
			// already unusable
		}
	}
}
