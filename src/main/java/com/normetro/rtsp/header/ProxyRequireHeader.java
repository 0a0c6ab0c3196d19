package com.normetro.rtsp.header;

/**
 * The Proxy-Require header: an option a proxy must support.
 */
public interface ProxyRequireHeader extends OptionTag {
}
