/*
 * Tests a relay that copies bytes between an accepted local socket and a remote address its
 * listener supplies, and reports to the listener's error callback, with its id, when it ends. open
 * makes a connected local pair, gives the accepted end to the relay and keeps the other as client;
 * reports queues every callback. The tests cover echo relaying, a null address, a SOCKS proxy and
 * TLS on 443.
 */
package com.elnotra.applets.bridgeapplet;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FwdProxyTest {

	private final BlockingQueue<String[]> reports = new LinkedBlockingQueue<>();
	private ServerSocket echo;
	private Socket client;

	private FwdProxy open(final InetSocketAddress remote, Proxy serverProxy) throws Exception {
		// The listening socket only produces the relay's accepted socket, so it closes on return
		// while both connected ends stay open.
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
			}, "f1", local.accept(), null, 0, serverProxy);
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
		// Loops because a read may return fewer bytes than asked; a result of -1 fails the test as
		// an early close.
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
		FwdProxy proxy = open(startEcho(), Proxy.NO_PROXY);
		for (String line : new String[] {"hello\n", "world!\n"}) {
			client.getOutputStream().write(line.getBytes(StandardCharsets.US_ASCII));
			assertEquals(line, readN(line.length()));
		}
		proxy.stop();
		// The report may come after stop returns, so the test waits up to 15 s for it.
		String[] report = reports.poll(15, TimeUnit.SECONDS);
		assertNotNull("no report after stop()", report);
		// The report carries the relay's id, and its message carries two counts: "hello\n" is 6
		// bytes and "world!\n" is 7, so 13 each way.
		assertEquals("f1", report[1]);
		// bytes to the remote server, then bytes back to the local client
		assertTrue(report[0], report[0].matches("\\D*13\\D*13"));
		// After stop, the client sees end of stream and the relay is no longer ready.
		assertEquals(-1, client.getInputStream().read());
		assertFalse(proxy.IsReady());
	}

	@Test
	public void nullRemoteAddressEndsRelayAndReports() throws Exception {
		// With no remote address, the first byte from the client ends the relay. The relay then
		// reports zero bytes both ways and closes the client.
		open(null, Proxy.NO_PROXY);
		client.getOutputStream().write('x');
		String[] report = reports.poll(5, TimeUnit.SECONDS);
		assertNotNull("no report when the listener gave no address", report);
		assertEquals("f1", report[1]);
		assertTrue(report[0], report[0].matches("\\D*0\\D*0"));
		assertEquals(-1, client.getInputStream().read());
	}

	@Test
	public void connectsThroughTheGivenProxy() throws Exception {
		int unused;
		try (ServerSocket s = new ServerSocket(0)) {
			unused = s.getLocalPort();
		}
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		try (ServerSocket socks = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// a SOCKS5 proxy that takes one CONNECT and keeps the first line sent through it
			new Thread(() -> {
				try (Socket s = socks.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					// Reads the SOCKS5 greeting's version byte, then the method count and that
					// many methods, and answers with version 5, method 0.
					in.read();
					in.readFully(new byte[in.read()]); // the offered methods: take "no authentication"
					s.getOutputStream().write(new byte[] {5, 0});
					byte[] head = new byte[4]; // version, CONNECT, reserved, address type
					in.readFully(head);
					// Address type 1 means 4 IPv4 bytes and type 4 means 16 IPv6 bytes; otherwise
					// a length byte precedes a domain name.
					in.readFully(new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.read()]);
					int port = in.readUnsignedShort();
					s.getOutputStream().write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
					// Recording the requested port with the first tunnelled line checks both the
					// target and that data went through the proxy.
					seen.add(port + " " + new BufferedReader(new InputStreamReader(in)).readLine());
				} catch (IOException e) {
				}
			}).start();
			open(new InetSocketAddress("127.0.0.1", unused), new Proxy(Proxy.Type.SOCKS, socks.getLocalSocketAddress()));
			client.getOutputStream().write("hello\n".getBytes(StandardCharsets.US_ASCII));
			assertEquals(unused + " hello", seen.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void tlsOn443ReachesOnlyAServerWhoseCertificateNamesTheHost() throws Exception {
		// keytool from the running JDK makes a PKCS12 store with an EC key for the CN and DNS name
		// localhost. The same store serves as both key and trust material.
		Path keys = Files.createTempDirectory("tls").resolve("keys.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "tls",
			"-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// The default context is swapped for one that trusts this certificate, and finally
		// restores the system context for later tests.
		SSLContext system = SSLContext.getDefault();
		SSLContext.setDefault(tls);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		try (ServerSocket server = tls.getServerSocketFactory().createServerSocket(443, 2, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				while (!server.isClosed())
					try (Socket s = server.accept()) {
						lines.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
					} catch (IOException e) {
					}
			}).start();
			// An unresolved address hands the name localhost to the relay, which must match it
			// against the certificate.
			open(InetSocketAddress.createUnresolved("localhost", 443), Proxy.NO_PROXY);
			client.getOutputStream().write("hello\n".getBytes(StandardCharsets.US_ASCII));
			assertEquals("hello", lines.poll(5, TimeUnit.SECONDS));
			client.close();
			// the certificate names localhost, not 127.0.0.1
			open(InetSocketAddress.createUnresolved("127.0.0.1", 443), Proxy.NO_PROXY);
			client.getOutputStream().write("hello\n".getBytes(StandardCharsets.US_ASCII));
			// The relay must drop the client instead of forwarding, and no line may reach the
			// server within 200 ms.
			assertEquals(-1, client.getInputStream().read());
			assertNull(lines.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			SSLContext.setDefault(system);
		}
	}
}
