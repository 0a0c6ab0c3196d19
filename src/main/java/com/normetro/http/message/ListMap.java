package com.normetro.http.message;

import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.http.header.impl.HTTPHeaderList;
import com.normetro.rtsp.header.impl.ExtensionHeaderImpl;
import com.normetro.rtsp.header.impl.ExtensionHeaderList;
import com.normetro.rtsp.header.impl.ProxyRequireHeaderImpl;
import com.normetro.rtsp.header.impl.ProxyRequireHeaderList;
import com.normetro.rtsp.header.impl.PublicHeaderImpl;
import com.normetro.rtsp.header.impl.PublicHeaderList;
import com.normetro.rtsp.header.impl.TransportHeaderImpl;
import com.normetro.rtsp.header.impl.TransportHeaderList;

/**
 * Knows the headers that a Message keeps in a header list, and the list
 * class of each.
 */
public class ListMap {

	public static boolean hasList(HTTPHeader header) {
		return getList(header) != null;
	}

	/**
	 * @return a new, empty list for headers of the given header's class, or
	 *         null if that class is not kept in a list
	 */
	public static HTTPHeaderList getList(HTTPHeader header) {
		Class<?> type = header.getClass();
		if (type == PublicHeaderImpl.class)
			return new PublicHeaderList();
		if (type == ProxyRequireHeaderImpl.class)
			return new ProxyRequireHeaderList();
		if (type == TransportHeaderImpl.class)
			return new TransportHeaderList();
		if (type == ExtensionHeaderImpl.class)
			return new ExtensionHeaderList(header.getName());
		return null;
	}
}
