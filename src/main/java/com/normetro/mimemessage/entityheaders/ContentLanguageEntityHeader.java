package com.normetro.mimemessage.entityheaders;

import java.util.Locale;

/**
 * One language of "Content-Language"; the parser gathers them in a
 * {@link ContentLanguageEntityHeaderList}.
 */
public class ContentLanguageEntityHeader extends EntityHeader {
	public static final String NAME = "Content-Language";

	private Locale m_language;

	public ContentLanguageEntityHeader() {
		super(NAME);
	}

	public void setContentLanguage(final Locale language) {
		m_language = language;
	}

	@Override
	protected String encodeBody() {
		return m_language.getLanguage();
	}
}
