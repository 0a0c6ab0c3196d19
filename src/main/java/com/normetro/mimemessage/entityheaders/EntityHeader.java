package com.normetro.mimemessage.entityheaders;

import com.normetro.http.header.impl.HTTPHeader;

/**
 * The superclass of the entity headers of a MIME part: an HTTP header
 * (name, encode "Name: body\r\n", clone).
 */
public abstract class EntityHeader extends HTTPHeader {

	protected EntityHeader(final String name) {
		super(name);
	}

	// declared again so the header lists of this package can read their items' bodies
	@Override
	protected abstract String encodeBody();
}
