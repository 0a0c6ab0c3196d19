/*
 * Tests a connection that reads a multipart HTTP stream and passes each whole JPEG part to a
 * callback as array, offset and length until it is closed. They also test its static base64
 * decoder. The second test plays the server on a raw socket.
 */
package com.gallania.intelligentHome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallania.intelligentHome.stub.CameraStandIn;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageConnectionTest {
	@Test
	public void deliversWholeJpegFramesUntilClosed() throws Exception {
		try (CameraStandIn camera = new CameraStandIn()) {
			BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			ImageConnection ic = new ImageConnection(null, 1, camera.url(), "Basic dXNlcjpwYXNz",
				(c, data, offset, len) -> frames.add(Arrays.copyOfRange(data, offset, offset + len)));
			for (int i = 0; i < 3; i++) {
				byte[] jpeg = frames.poll(5, TimeUnit.SECONDS);
				assertNotNull(jpeg);
				// The first two bytes must be the JPEG start marker FF D8 and the last two the end
				// marker FF D9, read here little-endian as 0xD8FF and 0xD9FF.
				assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | jpeg[0] & 0xFF);
				assertEquals(0xD9FF, (jpeg[jpeg.length - 1] & 0xFF) << 8 | jpeg[jpeg.length - 2] & 0xFF);
			}
			ic.close();
			// The pause lets a frame already in flight land before the queue is cleared; no frame
			// may follow within 500 ms.
			Thread.sleep(50);
			frames.clear();
			assertNull(frames.poll(500, TimeUnit.MILLISECONDS));
		}
	}

	@Test
	public void sendsAuthAndReadsAPartWithoutLengthUpToTheJpegEnd() throws Exception {
		// The frame is a start marker, data with an FF 00 pair, then an end marker. With no
		// Content-Length, the reader must end the part at FF D9, not at the earlier FF.
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, 0, 2, (byte) 0xFF, (byte) 0xD9};
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			ImageConnection ic = new ImageConnection(null, 1, "http://127.0.0.1:" + server.getLocalPort() + "/", "Basic eDp5",
				(c, data, offset, len) -> frames.add(Arrays.copyOfRange(data, offset, offset + len)));
			try (Socket s = server.accept()) {
				byte[] request = new byte[1024];
				// One read is taken as the whole request head, which must carry the Authorization
				// value as given.
				String head = new String(request, 0, s.getInputStream().read(request), StandardCharsets.US_ASCII);
				assertTrue(head, head.contains("\r\nAuthorization: Basic eDp5\r\n"));
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=b\r\n\r\n--b\r\nContent-Type: image/jpeg\r\n\r\n"
					.getBytes(StandardCharsets.US_ASCII));
				out.write(jpeg);
				out.flush();
				assertArrayEquals(jpeg, frames.poll(5, TimeUnit.SECONDS));
			}
			ic.close();
		}
	}

	@Test
	public void base64DecodeGivesNullForWhatIsNotBase64() {
		assertArrayEquals(new byte[] {1, 2, 3}, ImageConnection.Base64Decode("AQID"));
		assertNull(ImageConnection.Base64Decode("AQIDB"));
	}
}
