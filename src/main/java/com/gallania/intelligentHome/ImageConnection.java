package com.gallania.intelligentHome;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a camera's multipart JPEG stream (multipart/x-mixed-replace) on its own thread and hands each
 * whole JPEG to its callback until closed. The activity and the view's id are its caller's; reading
 * needs neither.
 */
public class ImageConnection implements Runnable
{
	public interface BitmapCallback
	{
		void setBitmap(ImageConnection ic, byte[] data, int offset, int len);
	}

	private final String mUrl;
	private final String mAuth;
	private final BitmapCallback mCallback;
	private volatile boolean mClosed;
	private volatile HttpURLConnection mConnection;

	public ImageConnection(wrapper wrapper, int id, String url, String auth, BitmapCallback callback)
	{
		mUrl = url;
		mAuth = auth;
		mCallback = callback;
		new Thread(this).start();
	}

	/** The bytes of a base64 text, or null when it is not base64. */
	public static byte[] Base64Decode(String text)
	{
		try
		{
			return Base64.decode(text, Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public void close()
	{
		mClosed = true;
		HttpURLConnection connection = mConnection;
		if (connection != null)
			connection.disconnect();
	}

	@Override
	public void run()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			if (mAuth != null && mAuth.length() > 0)
				connection.setRequestProperty("Authorization", mAuth);
			mConnection = connection;
			if (mClosed)
				return;
			InputStream in = new BufferedInputStream(connection.getInputStream());
			int length = -1;
			boolean headers = false;
			String line;
			while (!mClosed && (line = readLine(in)) != null)
			{
				if (line.length() > 0)
				{
					// a part's header lines, then a blank line, then its JPEG
					headers |= line.indexOf(':') > 0;
					if (line.regionMatches(true, 0, "Content-Length:", 0, 15))
						length = Integer.parseInt(line.substring(15).trim());
					continue;
				}
				if (!headers)
					continue;
				byte[] jpeg = length >= 0 ? readBytes(in, length) : readJpeg(in);
				if (jpeg == null || mClosed)
					break;
				mCallback.setBitmap(this, jpeg, 0, jpeg.length);
				length = -1;
				headers = false;
			}
		}
		catch (IOException | RuntimeException e)
		{
			// the stream ended, failed or was closed
		}
		finally
		{
			if (mConnection != null)
				mConnection.disconnect();
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
				return line.length() > 0 ? line.toString() : null;
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private static byte[] readBytes(InputStream in, int length) throws IOException
	{
		byte[] data = new byte[length];
		for (int n = 0, r; n < length; n += r)
			if ((r = in.read(data, n, length - n)) < 0)
				return null;
		return data;
	}

	/** Without a Content-Length: up to and with the JPEG end marker FF D9. */
	private static byte[] readJpeg(InputStream in) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int last = 0, c;
		while ((c = in.read()) >= 0)
		{
			data.write(c);
			if (last == 0xFF && c == 0xD9)
				return data.toByteArray();
			last = c;
		}
		return null;
	}
}
