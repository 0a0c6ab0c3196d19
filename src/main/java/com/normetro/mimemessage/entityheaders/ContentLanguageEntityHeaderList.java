/*
 * Gathers the language entries of one Content-Language line under that header's name. It writes
 * their bodies in the order they were added.
 */
package com.normetro.mimemessage.entityheaders;

import java.util.ArrayList;
import java.util.List;

/**
 * "Content-Language: a, b": the languages of one header line.
 */
public class ContentLanguageEntityHeaderList extends EntityHeader {
	private final List<EntityHeader> m_languages = new ArrayList<EntityHeader>();

	public ContentLanguageEntityHeaderList() {
		super(ContentLanguageEntityHeader.NAME);
	}

	public void add(final EntityHeader language) {
		m_languages.add(language);
	}

	@Override
	protected String encodeBody() {
		final StringBuilder sb = new StringBuilder();
		for (final EntityHeader h : m_languages) {
			// The separator is added only once the builder holds text, so "en" then "fr" gives
			// "en, fr", and an empty list gives an empty body.
			sb.append(sb.length() > 0 ? ", " : "").append(h.encodeBody());
		}
		return sb.toString();
	}
}
