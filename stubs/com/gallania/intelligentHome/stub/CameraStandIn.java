package com.gallania.intelligentHome.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * STAND-IN for a network camera (no device here): a small HTTP server on 127.0.0.1 that answers every
 * request with a multipart/x-mixed-replace stream of JPEG frames, cycling through four frames it draws
 * itself, one every 100 ms, until the client goes away or close() is called.
 * Used by the tests and by examples/.../StartApp.
 */
public class CameraStandIn implements Runnable, Closeable
{
	private final ServerSocket mServer;
	private final byte[][] mFrames = new byte[4][];

	public CameraStandIn() throws IOException
	{
		for (int i = 0; i < mFrames.length; i++)
			mFrames[i] = frame(i);
		mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "camera-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + mServer.getLocalPort() + "/video.mjpg";
	}

	private static byte[] frame(int n) throws IOException
	{
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(60 * n, 120, 255 - 60 * n));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.fillRect(20 + 30 * n, 40, 40, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				Socket s = mServer.accept();
				new Thread(() -> serve(s), "camera-stand-in-client").start();
			}
		}
		catch (IOException e)
		{
			// closed
		}
	}

	private void serve(Socket s)
	{
		try (Socket socket = s)
		{
			InputStream in = socket.getInputStream();
			// skip the request up to its blank line
			for (int c, run = 0; run < 2 && (c = in.read()) >= 0; )
				run = c == '\n' ? run + 1 : (c == '\r' ? run : 0);
			OutputStream out = socket.getOutputStream();
			out.write(ascii("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n"));
			for (int i = 0; !mServer.isClosed(); i++)
			{
				byte[] f = mFrames[i % mFrames.length];
				out.write(ascii("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + f.length + "\r\n\r\n"));
				out.write(f);
				out.write(ascii("\r\n"));
				out.flush();
				Thread.sleep(100);
			}
		}
		catch (IOException | InterruptedException e)
		{
			// the client went away
		}
	}

	private static byte[] ascii(String s)
	{
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public void close() throws IOException
	{
		mServer.close();
	}
}
