package com.normetro.http.header;

/**
 * The Accept header: a media range with parameters.
 */
public interface AcceptHeader extends ParametersHeader, MediaType {
}
