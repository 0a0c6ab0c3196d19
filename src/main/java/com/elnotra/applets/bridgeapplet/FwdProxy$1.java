package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import java.io.InputStream;

class FwdProxy$1 extends Thread {
	private static final String[]	messages;
	
	final int[]	readed;
	final Object	monitor;
	final InputStream problematicStream;
	final byte[]	remoteStreamBuffer;
	final FwdProxy	proxy;
	
	FwdProxy$1(final FwdProxy proxy, final int[] readed, final InputStream problematicStream, final byte[] remoteStreamBuffer, final Object monitor)
	{
		this.proxy = proxy;
		this.readed = readed;
		this.problematicStream = problematicStream;
		this.remoteStreamBuffer = remoteStreamBuffer;
		this.monitor = monitor;
	}
	
	@Override
	public void run()
	{
		try
		{
			while (!FwdProxy.isDone(proxy) && readed[0] < proxy.READ_BUFFER_SIZE)
			{
				int	singleByte = problematicStream.read();
				if (singleByte == -1)
					break;
				remoteStreamBuffer[readed[0]++] = (byte) singleByte;
			}
		}
		catch(Exception ex)
		{
			if (FwdProxy.isLogEnabled(proxy)) {
				Log.d(messages[2], messages[1]);
				ex.printStackTrace();
			}
		}
		finally
		{
			synchronized (monitor)
			{
				if (FwdProxy.isLogEnabled(proxy))
					Log.d(messages[2], messages[0] + readed[0]);
				monitor.notify();
			}
		}
	}

	static {
		String[] ss = new String[3];
		String s = "";
		char[] charArray = s.toCharArray();
		int length;
		boolean b = (length = charArray.length) <= 1;
		int i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '4' : '\u0012') : 'T')
				        : '\u0017') : ';'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[0] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		int length2;
		boolean b2 = (length2 = charArray.length) <= 1;
		int i2 = 0;
		if (!b2 || length2 > i2) {
			do {
				char c2 = charArray[i2];
				int j2 = i2 % 5;
				char c3 = (char) (c2 ^ ((j2 != 0) ? ((j2 != 1) ? ((j2 != 2) ? ((j2 != 3) ? '4' : '\u0012') : 'T')
				        : '\u0017') : ';'));
				charArray[i2] = c3;
				i2++;
			} while (length2 > i2);
		}
		ss[1] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		int length3;
		boolean b3 = (length3 = charArray.length) <= 1;
		i = 0;
		if (!b3 || length3 > i) {
			do {
				char c3 = charArray[i];
				int j3 = i % 5;
				char c4 = (char) (c3 ^ ((j3 != 0) ? ((j3 != 1) ? ((j3 != 2) ? ((j3 != 3) ? '4' : '\u0012') : 'T')
				        : '\u0017') : ';'));
				charArray[i] = c4;
				i++;
			} while (length3 > i);
		}
		ss[2] = s.valueOf(charArray).intern();

		messages = ss;
	}
}
