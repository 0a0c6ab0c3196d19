package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentDescriptionEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentDispositionEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentIDEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentLengthEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentTransferEncodingEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;

/**
 * Chooses the entity-header parser by the header's name.
 */
public class EntityParserFactory {

	/**
	 * Returns the parser for a header line "Name: value": the one for its
	 * name, EntityHeaderParser itself (an extension header) for any other
	 * name, or null when the line has no name.
	 */
	public static EntityHeaderParser createParser(final String headerString) {
		final int colon = headerString.indexOf(':');
		final String name = colon < 0 ? "" : headerString.substring(0, colon).trim();
		if (name.length() == 0) {
			return null;
		}
		if (name.equalsIgnoreCase(ContentTypeEntityHeader.NAME)) {
			return new ContentTypeEntityHeaderParser(headerString);
		}
		if (name.equalsIgnoreCase(ContentLengthEntityHeader.NAME)) {
			return new ContentLengthEntityHeaderParser(headerString);
		}
		if (name.equalsIgnoreCase(ContentIDEntityHeader.NAME)) {
			return new ContentIDEntityHeaderParser(headerString);
		}
		if (name.equalsIgnoreCase(ContentLanguageEntityHeader.NAME)) {
			return new ContentLanguageEntityHeaderParser(headerString);
		}
		if (name.equalsIgnoreCase(ContentDescriptionEntityHeader.NAME)) {
			return new ContentDescriptionEntityHeaderParser(headerString);
		}
		if (name.equalsIgnoreCase(ContentDispositionEntityHeader.NAME)) {
			return new ContentDispositionEntityHeaderParser(headerString);
		}
		if (name.equalsIgnoreCase(ContentTransferEncodingEntityHeader.NAME)) {
			return new ContentTransferEncodingEntityHeaderParser(headerString);
		}
		return new EntityHeaderParser(headerString);
	}
}
