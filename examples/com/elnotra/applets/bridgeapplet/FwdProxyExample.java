package com.elnotra.applets.bridgeapplet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: FwdProxy relays one connection accepted on 127.0.0.1 to a local echo server that its
 * listener chooses, then stop() ends the relay and FwdProxyErrCallback reports the byte counts.
 * Run: mvn -B test -Dtest=FwdProxyExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FwdProxyExample {

	@Test
	public void run() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		try (ServerSocket echo = new ServerSocket(0, 1, loopback);
				ServerSocket local = new ServerSocket(0, 1, loopback)) {
			// the remote server: echoes every byte it gets
			Thread echoThread = new Thread(() -> {
				try (Socket s = echo.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					for (int b; (b = in.read()) != -1; out.flush())
						out.write(b);
				} catch (Exception e) {
				}
			});
			echoThread.start();

			final InetSocketAddress remote = new InetSocketAddress("127.0.0.1", echo.getLocalPort());
			final CountDownLatch ended = new CountDownLatch(1);
			FwdProxyListener listener = new FwdProxyListener() {
				public InetSocketAddress getRemoteServerAddr(int localPort) {
					System.out.println("listener: connection from port " + localPort + " goes to " + remote);
					return remote;
				}
				public void FwdProxyErrCallback(String message, String fwdID) {
					System.out.println("FwdProxyErrCallback(\"" + message + "\", \"" + fwdID + "\")");
					ended.countDown();
				}
			};

			try (Socket client = new Socket("127.0.0.1", local.getLocalPort())) {
				client.setSoTimeout(5000);
				FwdProxy proxy = new FwdProxy(listener, "example", local.accept(), null, 0, Proxy.NO_PROXY);
				proxy.start();

				PrintWriter out = new PrintWriter(client.getOutputStream());
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
				int sent = 0;
				for (String line : new String[] {"hello", "through the proxy", "bye"}) {
					out.print(line + "\n");
					out.flush();
					sent += line.length() + 1;
					System.out.println("sent \"" + line + "\", came back \"" + in.readLine() + "\"");
				}
				proxy.stop();
				ended.await(15, TimeUnit.SECONDS);
				// the report holds the bytes sent to the remote, then those sent back, joined by hidden (empty) strings
				System.out.println(sent + " bytes were sent each way");
			}
		}
	}
}
