package com.elnotra.applets.bridgeapplet;

import java.net.InetSocketAddress;

public interface FwdProxyListener {

	// the remote server a relay connects to, asked when the first bytes arrive; null ends the relay
	InetSocketAddress getRemoteServerAddr(int localPort);

	// called when a relay ends, with its byte counts
	void FwdProxyErrCallback(String message, String fwdID);
}
