package com.normetro.rtsp;

import com.normetro.network.Socket;
import com.normetro.rtsp.RTSPListener.ProtocolChannel;
import com.normetro.rtsp.RTSPListener.RTPChannel;
import com.normetro.rtsp.message.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: an RTSP server on 127.0.0.1 that accepts one connection and runs
 * a ServerSession on it, printing what the client sent and what was answered.
 * Without -Drtsp.port it is its own client (OPTIONS, then DESCRIBE); with
 * -Drtsp.port=PORT it waits up to a minute for a client such as
 * curl --rtsp-request OPTIONS rtsp://127.0.0.1:PORT/
 */
@RunWith(RobolectricTestRunner.class)
public class RtspServerExample {

	/**
	 * Decodes the buffer's remaining bytes, one char per byte, without moving its position.
	 * arrayOffset keeps the result right for a slice; the buffer must be array-backed.
	 */
	private static String text(ByteBuffer buffer) {
		return new String(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining(), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void serveOneConnection() throws Exception {
		String port = System.getProperty("rtsp.port");
		ServerSocketChannel server = ServerSocketChannel.open()
			.bind(new InetSocketAddress("127.0.0.1", port == null ? 0 : Integer.parseInt(port)));
		System.out.println("RTSP server listening on " + server.getLocalAddress());
		SocketChannel client = null;
		// The connect finishes against the listen backlog, so it can happen before accept is
		// called.
		if (port == null) {
			client = SocketChannel.open(server.getLocalAddress());
		}
		// accept with a bounded wait
		server.configureBlocking(false);
		SocketChannel accepted = null;
		// Non-blocking accept returns null while no connection is waiting, so this polls every 50
		// ms until 60 s have passed.
		for (long end = System.currentTimeMillis() + 60000; accepted == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			accepted = server.accept();
		}
		if (accepted == null) {
			System.out.println("no client connected");
			server.close();
			return;
		}
		// Switched back to blocking so the session's reads wait for data.
		accepted.configureBlocking(true);
		// the session's socket, printing what passes through it
		Socket socket = new Socket(accepted) {
			public int receive(ByteBuffer buffer) throws IOException {
				int start = buffer.position();
				// Prints only the bytes this call added, starting at the old position; a count of
				// 0 or -1 prints nothing.
				int count = super.receive(buffer);
				if (count > 0) {
					System.out.println("client sent:\n" + new String(buffer.array(), start, count, StandardCharsets.ISO_8859_1));
				}
				return count;
			}

			public synchronized void send(ByteBuffer buffer) throws IOException {
				// Printed before the send, from the buffer as it was handed in.
				System.out.println("server answered:\n" + text(buffer));
				super.send(buffer);
			}
		};
		final CountDownLatch ended = new CountDownLatch(1);
		RTSPListener listener = new RTSPListener() {
			public void rtspSessionStarted(Session session) {
				System.out.println("session started");
			}

			public void rtspSessionSetupCompleted(Session session) {
			}

			public void rtspSessionDescriptionNeeded(Session session) {
				Properties properties = new Properties();
				properties.setProperty("video", "96 H264/90000");
				session.setProperties(properties);
			}

			public void rtspSessionDescriptionAvailable(Session session) {
			}

			public void rtspSessionEnded(Session session) {
				System.out.println("session ended");
				ended.countDown();
			}

			public void rtspData(Session session, RTPChannel rtpChannel, ProtocolChannel protocolChannel, ByteBuffer data) {
				System.out.println("interleaved " + protocolChannel + " frame of " + data.remaining() + " bytes");
			}

			public void rtspSessionCommandReceived(Session session, Request rtspCommand) {
				System.out.println("command: " + rtspCommand.getMethod());
			}
		};
		// The one printing socket is passed for both socket arguments.
		ServerSession session = new ServerSession(new com.normetro.core.Thread("rtsp-example"), socket, socket, listener, false);
		session.start();
		if (client != null) {
			client.write(ByteBuffer.wrap(("OPTIONS rtsp://127.0.0.1/ RTSP/1.0\r\nCSeq: 1\r\n\r\n"
				+ "DESCRIBE rtsp://127.0.0.1/ RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1)));
			// Waits two seconds for the answers, then makes one non-blocking read of up to 8192
			// bytes; flip makes the bytes read the remaining ones for text.
			Thread.sleep(2000);
			client.configureBlocking(false);
			ByteBuffer answer = ByteBuffer.allocate(8192);
			System.out.println("client received: " + (client.read(answer) > 0 ? text((ByteBuffer) answer.flip()) : "nothing"));
			client.close();
		}
		if (!ended.await(60, TimeUnit.SECONDS)) {
			session.endSession();
		}
		server.close();
	}
}
