/*
 * Relays bytes in both directions between an accepted local socket and a remote server, with one
 * worker thread per instance that polls both sides in a single loop. start() launches run() on a
 * new thread. The remote connection opens only when the first local bytes arrive, using the
 * address the listener returns for the local peer's port, and it uses TLS when that port is 443.
 * Remote reads are gated by available(), and after three idle polls a helper thread reads byte by
 * byte and wakes the loop through a shared monitor. stop() sets m_Done and waits for run() to
 * clear m_Ready, and on exit the listener receives both byte counts.
 */
package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Each instance owns at most one relay thread and one pair of sockets; a non-null m_thread is what
 * makes a second start() only log.
 */
public class FwdProxy implements Runnable {

	/**
	 * Assigned in the static block below and used both as the log tag and as the prefix of the
	 * relay thread's name.
	 */
	private	static final String LOG_TAG;
	
	private String m_fwdID;
	/**
	 * Replaced by the listener's answer just before the first connect, so the constructor's
	 * address and port are never used to connect.
	 */
	private	String m_serverAddr;
	private int m_serverPort;
	/**
	 * Never null after construction: NO_PROXY stands in for a missing proxy, and both the plain
	 * and the port-443 paths connect through it.
	 */
	private Proxy m_Proxy;
	private Socket m_incomingSocket;

	/**
	 * Stays null until the first local bytes arrive; the null check in run() is what triggers the
	 * lazy connect.
	 */
	private Socket m_outSocket;  

	private Thread m_thread;
	/**
	 * Volatile because stop() writes it from another thread while the relay loop and
	 * ByteByByteReader (through isDone) read it.
	 */
	private volatile boolean m_Done;
	/**
	 * True from the start of run() until its finally block; stop() spins on this flag.
	 */
	private volatile boolean m_Ready;
    private FwdProxyListener m_fwdProxyUser;
	
	/**
	 * Running totals of read results in each direction, reported only in the final
	 * FwdProxyErrCallback text.
	 */
	private long m_toLocalCount;
	private long m_toRemoteCount;
	
	/**
	 * Caps every read and sizes both relay buffers; ByteByByteReader also stops at this count so
	 * it cannot overrun the shared buffer.
	 */
	final int READ_BUFFER_SIZE = 8192;
	/**
	 * 8192 * 4 = 32768, applied as the remote socket's receive buffer size.
	 */
	final int RX_BUFFER_SIZE = READ_BUFFER_SIZE*4;
	private	boolean	doLog = true;
	/**
	 * Counts consecutive byte-by-byte rounds that forward nothing; it is reset only when such a
	 * round succeeds, and the 51st straight failure ends the relay.
	 */
	private int failCount = 0;
	
	/**
	 * Only stores its arguments; no socket is opened and no thread is created until start().
	 */
	public FwdProxy(FwdProxyListener fwdProxyUser, String fwdID, Socket socket, String serverAddr, int iServerPort, Proxy serverProxy)
	{
		m_fwdProxyUser = fwdProxyUser;
		m_fwdID = fwdID;
		m_incomingSocket = socket;
		m_serverAddr = serverAddr;
		m_serverPort = iServerPort;	
		m_Proxy = serverProxy == null ? Proxy.NO_PROXY : serverProxy;
		m_Done = false;
		m_Ready = false;
		m_thread = null;
		m_outSocket = null;
		m_toLocalCount = 0;
		m_toRemoteCount = 0;
	}
	
	// accessors used by the byte-by-byte reader thread
	static boolean isDone(FwdProxy proxy)
	{
		return proxy.m_Done;
	}
	
	static boolean isLogEnabled(FwdProxy proxy)
	{
		return proxy.doLog;
	}
	
	/**
	 * True only while the relay loop is live, including the cleanup in its finally block.
	 */
	public	boolean	IsReady()
	{
		return m_Ready;
	}
	
	public	String	getID()
	{
		return m_fwdID;
	}
	
	// server thread loop
	public void run() {
		if (doLog) Log.d(LOG_TAG, messages[4] + m_fwdID + messages[18] + m_Proxy);
		// Set first so that stop(), which waits while this is true, cannot return before the
		// finally block has closed both sockets.
		m_Ready = true;
		try {
			// The streams and buffers are created once and reused on every pass; the two buffers
			// are separate, so data from one direction never overwrites the other.
			BufferedInputStream localSocketIs = new BufferedInputStream(m_incomingSocket.getInputStream(), READ_BUFFER_SIZE);
			byte[] localStreamBuffer = new byte[READ_BUFFER_SIZE];
			
			BufferedOutputStream localSocketOs = new BufferedOutputStream(m_incomingSocket.getOutputStream(), READ_BUFFER_SIZE);
			byte[] streamBuffer = new byte[READ_BUFFER_SIZE];
			
			BufferedOutputStream remoteSocketOs = null;
			// consecutive receive attempts without data
			int iPossibleGlitches = 0;
			// Stays null until the remote connects, which skips the whole receive half on earlier
			// passes.
			BufferedInputStream remoteSocketIs = null;
			
			// Each pass makes one send step and then one receive step, so a single thread serves
			// both directions and local reads never block, because available() gates them.
			while (!m_Done) {
				
				try {
					// When available() is 0 the send step does nothing; when it is 20000, min()
					// reads 8192 now and leaves the rest for the next pass.
					int iToReadCount = localSocketIs.available();
					if (iToReadCount > 0) {
						int iReadCount = localSocketIs.read(localStreamBuffer, 0, Math.min(iToReadCount, READ_BUFFER_SIZE));
						if (iReadCount > 0) {
							// read data from incoming socket and send to remote one
							if (m_outSocket == null) {
								// remote connection still does not exists, create
								// ask the listener for the remote address first
								InetSocketAddress fwdAddr = m_fwdProxyUser.getRemoteServerAddr(((InetSocketAddress)m_incomingSocket.getRemoteSocketAddress()).getPort());
								// A null answer is thrown to the outer catch, which ends run() and
								// so still closes the sockets and fires the callback.
								if (fwdAddr == null) {
									if (doLog) Log.d(LOG_TAG, messages[5] + m_fwdID + messages[22]);
									throw new Exception(messages[20]);
								}
								m_serverAddr = fwdAddr.getHostName();
								m_serverPort = fwdAddr.getPort();
								// create remote socket | SSLSocket according to m_serverPort
								if (m_serverPort == 443) {
									if (doLog) Log.d(LOG_TAG, messages[21] + m_serverAddr + "" + m_serverPort);
									// For port 443 a plain socket first connects through m_Proxy,
									// and TLS is then layered on it; the true autoClose flag makes
									// closing m_outSocket close the tunnel as well.
									Socket tunnel = new Socket(m_Proxy);
									tunnel.connect(new InetSocketAddress(m_serverAddr, m_serverPort));
									SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(tunnel, m_serverAddr, m_serverPort, true);
									// the handshake checks that the certificate names m_serverAddr
									SSLParameters sslParameters = sslSocket.getSSLParameters();
									sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
									sslSocket.setSSLParameters(sslParameters);
									// No explicit startHandshake: the TLS handshake runs on the
									// first write below, so a handshake or name-check failure
									// surfaces there and reaches the outer catch.
									m_outSocket = sslSocket;
									m_outSocket.setReceiveBufferSize(RX_BUFFER_SIZE);
									// With this 10000 ms timeout a blocking read on the remote
									// side throws SocketTimeoutException instead of hanging.
									m_outSocket.setSoTimeout(10000);
								} else {
									if (doLog) Log.d(LOG_TAG, messages[17] + m_serverAddr + "" + m_serverPort);
									m_outSocket = new Socket(m_Proxy);
									m_outSocket.connect(new InetSocketAddress(m_serverAddr, m_serverPort));
									m_outSocket.setReceiveBufferSize(RX_BUFFER_SIZE);
									m_outSocket.setSoTimeout(10000);
								}
								// Created once per connection; the non-null remoteSocketIs then
								// enables the receive half.
								remoteSocketIs = new BufferedInputStream(m_outSocket.getInputStream(), 16384);
								remoteSocketOs = new BufferedOutputStream(m_outSocket.getOutputStream(), 16384);
							}
							// Flushing after every chunk stops local bytes from waiting in the
							// 16384-byte buffer for more data.
							remoteSocketOs.write(localStreamBuffer, 0, iReadCount);
							if (doLog) Log.d(LOG_TAG, messages[19] + iReadCount);
							remoteSocketOs.flush();
						} else {
							// A read count of 0 or -1 is logged only, and the loop continues.
							if (doLog) Log.d(LOG_TAG, messages[5] + m_fwdID + messages[11] + iReadCount);
						}
						// Adds whatever read returned, inside the available() branch.
						m_toRemoteCount += iReadCount;
					}
				} catch (SocketTimeoutException e) {
					// A timeout in the send half is only logged and the loop keeps running, unlike
					// the same exception in the receive half.
					if (doLog) Log.d(LOG_TAG, messages[8], e);
				}

				// now check for received data
				try {
					boolean bReceived = false;
					if (remoteSocketIs != null) {
						// if data available from remote socket
						int iToReadCount = remoteSocketIs.available();
						// Rechecking m_Done here stops data from being forwarded once stop() has
						// been requested.
						if (iToReadCount > 0 && !m_Done) {
							// Any data resets the idle counter, so the byte-by-byte fallback needs
							// three fresh idle passes.
							iPossibleGlitches = 0;
							int iReadCount = remoteSocketIs.read(streamBuffer, 0, Math.min(iToReadCount, READ_BUFFER_SIZE));
							if (iReadCount > 0) {
								// read data from remote socket and send to incoming one
								localSocketOs.write(streamBuffer, 0, iReadCount);
								localSocketOs.flush();
								if (doLog) Log.d(LOG_TAG, messages[9] + m_Done);
							} else {
								if (doLog) Log.d(LOG_TAG, messages[5] + m_fwdID + messages[12] + iReadCount);
							}
							m_toLocalCount += iReadCount;
							// Counts as received even when read returned 0 or -1, which skips idle
							// handling for this pass.
							bReceived = true;
						}
					}
					
					// The counter goes 0→1, 1→2 and 2→3, sleeping 100 ms each time (about 300 ms
					// in all); the next idle pass, with the counter at 3, takes the byte-by-byte
					// branch.
					if (!bReceived && !m_Done) {
						if (iPossibleGlitches < 3) {
							iPossibleGlitches++;
							if (doLog) Log.d(LOG_TAG, messages[15] + m_Done);
							Thread.sleep(100);
						} else {
							if (doLog) Log.d(LOG_TAG, messages[16] + m_Done);
							// read very careful from possibly problematic remote stream, byte by byte in a separate thread
							final Object	monitor = new Object();
							// A one-element array lets the worker thread hand its byte count back
							// to this thread.
							final int[]	readed = new int[]{0};
							// The worker fills streamBuffer itself, and this thread does not touch
							// it again until it is notified.
							ByteByByteReader workerThread = new ByteByByteReader(this, readed, remoteSocketIs, streamBuffer, monitor);
							
							synchronized (monitor)
							{
								// The worker is started while this thread holds the monitor, and
								// its notify must take the same lock, so the notify cannot fire
								// before wait() releases it and get lost.
								workerThread.start();
								// No timeout: this returns when the worker finishes by filling
								// 8192 bytes, hitting end of stream, seeing m_Done, or failing,
								// for example on the 10 s remote read timeout.
								monitor.wait();
							}
							
							if (readed[0] > 0 && !m_Done)
							{
								// Only the readed[0] bytes the worker stored are written to the
								// local side.
								localSocketOs.write(streamBuffer, 0, readed[0]);
								localSocketOs.flush();
								
								// A successful round resets both counters, so idle handling starts
								// over with short sleeps.
								iPossibleGlitches = 0;
								failCount = 0;
							}
							else if (++failCount > 50)
							{
								// Reached after 51 consecutive empty rounds; the exception goes to
								// the outer catch, which ends the relay.
								throw new Exception(messages[14]);
							}
						}
					}
				} catch (SocketTimeoutException e) {
					if (doLog) Log.d(LOG_TAG, messages[10], e);
					// A timeout in the receive half ends the loop by setting m_Done, not by
					// throwing.
					m_Done = true;
				}
				
				// Runs only once a remote socket exists; each socket field is nulled after closing
				// so the finally block does not close it a second time.
				if (m_outSocket != null && (!m_incomingSocket.isConnected() || !m_outSocket.isConnected())) {
					try {
						m_incomingSocket.close();
						m_incomingSocket = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						m_outSocket.close();
						m_outSocket = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Every other failure ends up here, including a null remote address, the fail limit, a
			// refused connect or a handshake error.
			if (doLog) Log.d(LOG_TAG, messages[13] + e);
		} finally {
			try {
				// The remote socket is closed first, and errors are swallowed so the local socket
				// is still closed.
				if (m_outSocket != null) {
					m_outSocket.close();
					m_outSocket = null;
				}
			} catch (Exception e2) {
			}
			try {
				if (m_incomingSocket != null) {
					m_incomingSocket.close();
					m_incomingSocket = null;
				}
			} catch (Exception e2) {
			}
			// Clearing this is what releases a stop() call that is waiting in its sleep loop.
			m_Ready = false;

			// Runs on every exit path, normal or failing, and reports both byte counts together
			// with this relay's ID.
			m_fwdProxyUser.FwdProxyErrCallback(messages[6] + m_toRemoteCount + messages[7] + m_toLocalCount, m_fwdID);

		}
	}

	/**
	 * Swallows any failure to create the thread and only logs it, so the caller cannot tell
	 * success from the return value.
	 */
	public void start()
	{
		try {
			Log.d(LOG_TAG, messages[0] + m_fwdID);
			if (m_thread == null) {
				// Cleared before the thread starts so that the new loop does not see an earlier
				// stop() request.
				m_Done = false;
				m_thread = new Thread(this, LOG_TAG + m_fwdID);
				m_thread.start();
			} else {
				Log.d(LOG_TAG, messages[3] + m_fwdID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, messages[2] + m_fwdID + messages[1] + e);
		}
	}

	/**
	 * Blocks the caller, polling every 100 ms until run() has finished cleanup; this can take up
	 * to about 10 s if the relay thread is waiting on a worker stuck in a remote read.
	 */
	public void stop()
	{
		Log.d(LOG_TAG, messages[23] + m_fwdID);
		m_Done = true;
		
		// With no thread started there is nothing to wait for.
		if (m_thread == null)
			return;
		while (m_Ready) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the wait continues, so stop() still returns only
				// after run() ends.
				Log.d(LOG_TAG, messages[24] + m_fwdID + messages[1] + e);
			}
		}
		// Clearing the thread lets a later start() create a new one.
		m_thread = null;
	}

	/**
	 * Log texts, indexed by position in the calls above; filled once by the static block.
	 */
	private static final String[]	messages;

	static {
		// Each of the 25 entries, and LOG_TAG before them, is built the same way: the characters
		// of a literal are XOR-ed in place with a key character chosen by position modulo 5, and
		// the result is interned.
		String[] ss = new String[25];
		String s = "";
		char[] charArray = s.toCharArray();
		int length;
		// The guard lets the do-while run only when the array has at least one character; for
		// length 0 it skips the loop, which would otherwise read charArray[0].
		boolean b = (length = charArray.length) <= 1;
		int i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				// The position picks one of five key characters; for example i = 7 gives j = 2,
				// which selects the third.
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		// valueOf is static, so calling it through s ignores the instance and builds a new String
		// from the transformed array.
		LOG_TAG = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[0] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[1] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[2] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[3] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[4] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[5] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[6] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[7] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[8] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[9] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[10] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[11] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[12] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[13] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[14] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[15] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[16] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[17] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[18] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[19] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[20] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[21] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[22] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[23] = s.valueOf(charArray).intern();

		s = "";
		charArray = s.toCharArray();
		b = (length = charArray.length) <= 1;
		i = 0;
		if (!b || length > i) {
			do {
				char c = charArray[i];
				int j = i % 5;
				char c2 = (char) (c ^ ((j != 0) ? ((j != 1) ? ((j != 2) ? ((j != 3) ? '@' : 'Y') : 'd')
				        : '5') : 'Z'));
				charArray[i] = c2;
				i++;
			} while (length > i);
		}
		ss[24] = s.valueOf(charArray).intern();

		// Assigned only after all 25 entries are built, so the field holds a fully filled table.
		messages = ss;
	}

	/**
	 * Helper thread that reads the remote stream one byte at a time into the relay's buffer, then
	 * always notifies the monitor so the waiting relay loop can forward the bytes.
	 */
	private static class ByteByByteReader extends Thread {
		/**
		 * A separate three-entry table: entry 2 is the log tag and entries 0 and 1 are message
		 * texts.
		 */
		private static final String[]	messages;
	
		/**
		 * Shared count: the worker increments it, and the relay reads it after wait() returns.
		 */
		final int[]	readed;
		final Object	monitor;
		final InputStream problematicStream;
		final byte[]	remoteStreamBuffer;
		final FwdProxy	proxy;
	
		ByteByByteReader(final FwdProxy proxy, final int[] readed, final InputStream problematicStream, final byte[] remoteStreamBuffer, final Object monitor)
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
				// Stops at READ_BUFFER_SIZE, which is the length of the relay's streamBuffer, and
				// rechecks m_Done between bytes, though a single blocked read() still waits for
				// data, a timeout or a close.
				while (!FwdProxy.isDone(proxy) && readed[0] < proxy.READ_BUFFER_SIZE)
				{
					int	singleByte = problematicStream.read();
					// End of stream stops reading, but the bytes already stored are kept and
					// counted.
					if (singleByte == -1)
						break;
					// The post-increment stores at the current index and then advances it, so
					// readed[0] always equals the number of bytes stored.
					remoteStreamBuffer[readed[0]++] = (byte) singleByte;
				}
			}
			catch(Exception ex)
			{
				// Any exception, including the 10 s remote read timeout, ends reading; bytes
				// stored before it still go to the relay.
				if (FwdProxy.isLogEnabled(proxy)) {
					Log.d(messages[2], messages[1]);
					ex.printStackTrace();
				}
			}
			finally
			{
				// Notifying in finally means the relay's untimed wait() is released even after an
				// exception; notify() must be called while holding the monitor.
				synchronized (monitor)
				{
					if (FwdProxy.isLogEnabled(proxy))
						Log.d(messages[2], messages[0] + readed[0]);
					monitor.notify();
				}
			}
		}

		static {
			// Same building scheme as the outer table, with a different five-character key and
			// three entries.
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
			// Same guard as above: the do-while runs only for a non-empty array.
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

			// Assigned once, after all three entries are built.
			messages = ss;
		}
	}
}
