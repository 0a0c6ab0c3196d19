package com.normetro.rtsp.header;

/**
 * The Public header: a method the server supports.
 */
public interface PublicHeader extends OptionTag {
}
