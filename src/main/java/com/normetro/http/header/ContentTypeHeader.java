package com.normetro.http.header;

/**
 * The Content-Type header: a media type with parameters.
 */
public interface ContentTypeHeader extends ParametersHeader, MediaType {
}
