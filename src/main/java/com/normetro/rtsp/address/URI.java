package com.normetro.rtsp.address;

/**
 * An RTSP URI; its text form is given by toString().
 */
public interface URI extends com.normetro.http.address.URI {
}
