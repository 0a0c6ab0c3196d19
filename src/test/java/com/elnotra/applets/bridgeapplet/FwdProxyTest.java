package com.elnotra.applets.bridgeapplet;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FwdProxyTest {

	private final BlockingQueue<String[]> reports = new LinkedBlockingQueue<>();
	private ServerSocket echo;
	private Socket client;

	private FwdProxy open(final InetSocketAddress remote) throws Exception {
		try (ServerSocket local = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			client = new Socket("127.0.0.1", local.getLocalPort());
			client.setSoTimeout(5000);
			FwdProxy proxy = new FwdProxy(new FwdProxyListener() {
				public InetSocketAddress getRemoteServerAddr(int localPort) {
					return remote;
				}
				public void FwdProxyErrCallback(String message, String fwdID) {
					reports.add(new String[] {message, fwdID});
				}
			}, "f1", local.accept(), null, 0, Proxy.NO_PROXY);
			proxy.start();
			return proxy;
		}
	}

	private InetSocketAddress startEcho() throws Exception {
		echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = echo.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				for (int b; (b = in.read()) != -1; out.flush())
					out.write(b);
			} catch (Exception e) {
			}
		}).start();
		return new InetSocketAddress("127.0.0.1", echo.getLocalPort());
	}

	private String readN(int n) throws Exception {
		byte[] buf = new byte[n];
		for (int got = 0; got < n; ) {
			int r = client.getInputStream().read(buf, got, n - got);
			assertTrue("relay closed early", r > 0);
			got += r;
		}
		return new String(buf, StandardCharsets.US_ASCII);
	}

	@After
	public void close() throws Exception {
		if (client != null) client.close();
		if (echo != null) echo.close();
	}

	@Test
	public void relaysBothWaysUntilStopThenReportsCounts() throws Exception {
		FwdProxy proxy = open(startEcho());
		for (String line : new String[] {"hello\n", "world!\n"}) {
			client.getOutputStream().write(line.getBytes(StandardCharsets.US_ASCII));
			assertEquals(line, readN(line.length()));
		}
		proxy.stop();
		String[] report = reports.poll(15, TimeUnit.SECONDS);
		assertNotNull("no report after stop()", report);
		assertEquals("f1", report[1]);
		// bytes to the remote server, then bytes back to the local client
		assertTrue(report[0], report[0].matches("\\D*13\\D*13"));
		assertEquals(-1, client.getInputStream().read());
		assertFalse(proxy.IsReady());
	}

	@Test
	public void nullRemoteAddressEndsRelayAndReports() throws Exception {
		open(null);
		client.getOutputStream().write('x');
		String[] report = reports.poll(5, TimeUnit.SECONDS);
		assertNotNull("no report when the listener gave no address", report);
		assertEquals("f1", report[1]);
		assertTrue(report[0], report[0].matches("\\D*0\\D*0"));
		assertEquals(-1, client.getInputStream().read());
	}
}
