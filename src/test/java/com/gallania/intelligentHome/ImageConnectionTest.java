package com.gallania.intelligentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gallania.intelligentHome.stub.CameraStandIn;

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
				assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | jpeg[0] & 0xFF);
				assertEquals(0xD9FF, (jpeg[jpeg.length - 1] & 0xFF) << 8 | jpeg[jpeg.length - 2] & 0xFF);
			}
			ic.close();
			Thread.sleep(50);
			frames.clear();
			assertNull(frames.poll(500, TimeUnit.MILLISECONDS));
		}
	}
}
