package com.normetro.rtsp.header;

/**
 * A media type: type "/" sub type.
 */
public interface MediaType extends com.normetro.http.header.MediaType {
}
