/*
 * Tests ServerSession against a real loopback TCP connection, with a proxy listener that records
 * every call in a queue. One test sets fields directly to check that RTP is sent over a UDP pair
 * only while playing and is held back by the jitter delay. Others start the receive loop and check
 * how interleaved frames reach the listener, including split writes and line breaks, and that
 * closing the connection ends the session. The last checks that a handled request is answered with
 * its CSeq.
 */
package com.normetro.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetro.network.Socket;
import com.normetro.rtsp.RTSPListener.ProtocolChannel;
import com.normetro.rtsp.RTSPListener.RTPChannel;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.parser.ParserFactory;
import com.normetro.rtsp.parser.RequestLineParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {

	/**
	 * The session threads add here, and the tests poll with a timeout, so a blocking queue carries
	 * the calls between threads.
	 */
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
	private ServerSocketChannel server;
	private SocketChannel client;
	private ServerSession session;

	@Before
	public void connect() throws Exception {
		// Port 0 lets the system pick a free loopback port. SocketChannel.open connects before
		// accept() is called, which the listen backlog allows.
		server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		client = SocketChannel.open(server.getLocalAddress());
		Socket socket = new Socket(server.accept());
		// The dynamic proxy implements RTSPListener, records each call as {method name, args}, and
		// returns null.
		RTSPListener listener = (RTSPListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { RTSPListener.class }, (proxy, method, args) -> {
				calls.add(new Object[] { method.getName(), args });
				return null;
			});
		session = new ServerSession(new com.normetro.core.Thread("rtsp"), socket, socket, listener, false);
	}

	@After
	public void close() throws Exception {
		client.close();
		server.close();
	}

	private static ByteBuffer rtp(int seq) {
		// This is a 12-byte RTP header: 0x80 is version 2, 96 is the payload type, byte 3 holds
		// the low byte of the sequence number, and the last byte sets the SSRC to 1.
		return ByteBuffer.wrap(new byte[] { (byte) 0x80, 96, 0, (byte) seq, 0, 0, 0, 0, 0, 0, 0, 1 });
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Reflection reaches private ServerSession fields, so the test can set session state
		// without going through SETUP and PLAY.
		Field field = ServerSession.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static ByteBuffer receive(DatagramChannel channel, long waitMs) throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(100);
		// The channel is non-blocking, so this polls every 10 ms until the deadline. It returns
		// null when nothing arrived, which is how the "not sent" checks below pass.
		for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (channel.receive(buffer) != null) {
				buffer.flip();
				return buffer;
			}
		}
		return null;
	}

	private static void expect(DatagramChannel channel, int... seqs) throws Exception {
		for (int seq : seqs) {
			ByteBuffer packet = receive(channel, 2000);
			assertNotNull("packet " + seq, packet);
			// Only byte 3 is compared, which is enough for these small sequence numbers.
			assertEquals(seq, packet.get(3));
		}
	}

	@Test
	public void sourceDataIsSentOnlyWhilePlayingAndAfterTheJitterDelayInOrder() throws Exception {
		DatagramChannel player = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		player.configureBlocking(false);
		Socket[] pair = session.createUDPSocketPair((InetSocketAddress) player.getLocalAddress());
		// The two sockets of the pair use consecutive local ports.
		assertEquals(pair[0].getLocalAddress().getPort() + 1, pair[1].getLocalAddress().getPort());
		// The pair is installed directly, as SETUP would leave it.
		session.m_videoSocketPair = pair;

		session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(1));
		// The state is still idle at this point, so packet 1 must not be sent.
		assertNull("sent while idle", receive(player, 150));

		// as PLAY leaves it: playing, filling the jitter buffer
		set(session, "m_rtspState", RtspState.PLAYING);
		set(session, "m_buffering", true);
		session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(2));
		session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(3));
		assertNull("sent before the jitter delay", receive(player, 150));
		// each packet taken while buffering is held for the whole delay, later ones queue behind it
		Thread.sleep(550);
		// By the time packet 4 is handed in, packets 2 and 3 are due and arrive in order. Packet 4
		// is only expected after the next wait.
		session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(4));
		expect(player, 2, 3);
		Thread.sleep(550);
		session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(5));
		expect(player, 4, 5);
		assertNull(receive(player, 100));
		// Packets 2 to 5 were sent. Packet 1, offered while idle, is not counted.
		assertEquals(4, session.m_nTxPkts);
		player.close();
		session.endSession();
	}

	/** The arguments of the listener's next rtspData call. */
	private Object[] nextRtspData() throws Exception {
		// Calls other than rtspData are skipped. Each poll waits up to 5 seconds, so a missing
		// frame fails the test instead of hanging it.
		Object[] call;
		do {
			call = calls.poll(5, TimeUnit.SECONDS);
			assertNotNull("no frame", call);
		} while (!call[0].equals("rtspData"));
		return (Object[]) call[1];
	}

	@Test
	public void receiveLoopHandsOnInterleavedFramesAndEndsWithTheConnection() throws Exception {
		session.start();
		// The interleaved frame is '$', channel 1, and a two-byte length of 4, but only "ab" of
		// its data is sent at first. The remaining "cd" follows after 100 ms, so the loop must
		// wait for the whole frame.
		client.write(ByteBuffer.wrap("OPTIONS rtsp://127.0.0.1/ RTSP/1.0\r\nCSeq: 1\r\n\r\n$\1\0\4ab".getBytes("ISO-8859-1")));
		Thread.sleep(100);
		client.write(ByteBuffer.wrap("cd".getBytes("ISO-8859-1")));
		Object[] args = nextRtspData();
		// The frame on channel 1 is reported as RTCP on the INTERLEAVED channel.
		assertEquals(RTPChannel.INTERLEAVED, args[1]);
		assertEquals(ProtocolChannel.RTCP, args[2]);
		ByteBuffer frame = (ByteBuffer) args[3];
		byte[] bytes = new byte[frame.remaining()];
		frame.get(bytes);
		// The buffer handed to the listener includes the 4-byte interleaved header.
		assertArrayEquals("$\1\0\4abcd".getBytes("ISO-8859-1"), bytes);

		// Closing the client ends the receive loop, which must report rtspSessionEnded.
		client.close();
		Object[] call;
		do {
			call = calls.poll(5, TimeUnit.SECONDS);
			assertNotNull("session not ended", call);
		} while (!call[0].equals("rtspSessionEnded"));
	}

	@Test
	public void receiveLoopPassesOverALineBreakBetweenFrames() throws Exception {
		session.start();
		// A CRLF between two frames must be skipped. The third frame arrives in a separate write.
		client.write(ByteBuffer.wrap("$\0\0\3one\r\n$\1\0\3two".getBytes("ISO-8859-1")));
		Thread.sleep(100);
		client.write(ByteBuffer.wrap("$\2\0\5three".getBytes("ISO-8859-1")));
		for (String data : new String[] { "one", "two", "three" }) {
			ByteBuffer frame = (ByteBuffer) nextRtspData()[3];
			// The payload is read from the backing array after the 4-byte header.
			assertEquals(data, new String(frame.array(), 4, frame.limit() - 4, "ISO-8859-1"));
		}
	}

	@Test
	public void handleMessageAnswersOnTheConnectionWithTheRequestsCSeq() throws Exception {
		Request request = new Request();
		request.setRequestLine(new RequestLineParser("OPTIONS rtsp://127.0.0.1/ RTSP/1.0\r\n").parse());
		request.addHeader(ParserFactory.createParser("CSeq: 7\r\n").parse());
		// handleMessage is called directly, without starting the receive loop, and the answer is
		// read from the client side.
		session.handleMessage(request, (InetSocketAddress) client.getLocalAddress());
		client.configureBlocking(false);
		ByteBuffer answer = ByteBuffer.allocate(1000);
		// This reads until some bytes arrive or 2 seconds pass.
		for (long end = System.currentTimeMillis() + 2000; answer.position() == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			client.read(answer);
		}
		String text = new String(answer.array(), 0, answer.position(), "ISO-8859-1");
		// The CSeq of the request is echoed right after the status line.
		assertTrue(text, text.startsWith("RTSP/1.0 200 OK\r\nCSeq: 7\r\n"));
	}
}
