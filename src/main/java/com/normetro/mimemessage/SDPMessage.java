/*
 * Holds an SDP body as three ordered groups: generic fields, session-level fields and media
 * descriptions, where each media description owns the fields that follow its m line. An instance
 * is built either with the no-argument constructor and the add methods, or with the body
 * constructor and parse, which sorts each parsed line into a group. Encoding joins the groups in
 * that fixed order.
 */
package com.normetro.mimemessage;

import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SDPMessage extends MIMEMessage {
	private static final String[] sdpLiterals = {
			decode(""), decode("")
	};
	private List<SDPField> m_genericFields;
	private List<SDPField> m_sessionLevelFields;
	private List<MediaDescription> m_mediaDescriptions;

	// Reverses the XOR masking applied to the literals.
	private static String decode(final String masked) {
		// Each character is XORed with a key picked by its position modulo 5, and the result is
		// interned.
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int mask;
			switch (i % 5) {
			case 0:
				mask = 106;
				break;
			case 1:
				mask = 88;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 105;
				break;
			default:
				mask = 11;
				break;
			}
			chars[i] = (char) (mask ^ chars[i]);
		}
		return new String(chars).intern();
	}
 
	public SDPMessage() {
		m_genericFields = new LinkedList<SDPField>();
		m_sessionLevelFields = new LinkedList<SDPField>();
		m_mediaDescriptions = new ArrayList<MediaDescription>();
	}

	/**
	 * Leaves all three lists null until parse assigns them.
	 */
	protected SDPMessage(final String body) {
		super(body);
	}

	public void addGenericField(final SDPField field) {
		m_genericFields.add(field);
	}

	public void addGenericFields(final List<SDPField> fields) {
		for (final SDPField f : fields) {
			m_genericFields.add(f);
		}
	}

	public void addMediaDescription(final MediaDescription desc) {
		// The body constructor leaves this list null, so it is created on first use.
		if (m_mediaDescriptions == null) {
			m_mediaDescriptions = new LinkedList<MediaDescription>();
		}
		m_mediaDescriptions.add(desc);
	}

	public void addMediaDescriptions(final List<MediaDescription> descs) {
		if (m_mediaDescriptions == null) {
			m_mediaDescriptions = new LinkedList<MediaDescription>();
		}
		for (final MediaDescription d : descs) {
			m_mediaDescriptions.add(d);
		}
	}

	public void addSessionLevelField(final SDPField field) {
		if (m_sessionLevelFields == null) {
			m_sessionLevelFields = new LinkedList<SDPField>();
		}
		m_sessionLevelFields.add(field);
	}

	public void addSessionLevelFields(final List<SDPField> fields) {
		if (m_sessionLevelFields == null) {
			m_sessionLevelFields = new LinkedList<SDPField>();
		}
		for (final SDPField f : fields) {
			m_sessionLevelFields.add(f);
		}
	}

	@Override
	public String encode() {
		// Returns an empty string while either list is still null, as after the body constructor
		// when parse assigned nothing; a null session list is just skipped.
		if (m_genericFields == null || m_mediaDescriptions == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder();
		// Output follows grouping, not input order: lines v, o, s, i, c, m come out as v, o, s, c,
		// i, m, because i went to the session-level list.
		for (final SDPField f : m_genericFields) {
			sb.append(f.encode());
		}
		if (m_sessionLevelFields != null) {
			for (final SDPField s : m_sessionLevelFields) {
				sb.append(s.encode());
			}
		}
		if (m_mediaDescriptions != null) {
			for (final MediaDescription d : m_mediaDescriptions) {
				sb.append(d.encode());
			}
		}
		return sb.toString();
	}

	/**
	 * Searches only the generic list and returns the first field with that name, or null.
	 */
	public SDPField getGenericField(final String name) {
		for (final SDPField f : m_genericFields) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	public List<MediaDescription> getMediaDescriptions() {
		return m_mediaDescriptions;
	}

	public List<SDPField> getSessionLevelFields() {
		return m_sessionLevelFields;
	}

	@Override
	protected void parse() throws ParseException {
		/*
		 * Each line is parsed into a field. Fields before the first media
		 * description are generic or session level fields, later fields
		 * belong to the last media description. A minimum number of lines
		 * is required.
		 */
		final List<String> fields = prepareHeaders(m_message);
		// A null result from prepareHeaders leaves the object untouched and parse returns without
		// error.
		if (fields != null) {
			// Fewer than five lines fails, with the line count appended to the message; three
			// lines gives sdpLiterals[0] followed by 3.
			if (fields.size() < 5) {
				throw new ParseException(sdpLiterals[0] + fields.size(), 0);
			}
			// New lists replace the old ones, so a repeated parse does not append to earlier
			// results.
			m_genericFields = new LinkedList<SDPField>();
			m_sessionLevelFields = new LinkedList<SDPField>();
			m_mediaDescriptions = new ArrayList<MediaDescription>();
			// we create the fields.
			MediaDescription desc = null;
			for (final String f : fields) {
				final SDPField field = SDPField.parseField(f);
				final String name = field.getName();
				// An m line opens a new media description that takes every later line up to the
				// next m line.
				if (name.equals("m")) {
					desc = new MediaDescription();
					desc.addField(field);
					m_mediaDescriptions.add(desc);
				}
				else if (m_mediaDescriptions.size() == 0) {
					// Before the first m line, names i, u, e, p and b are session-level and every
					// other name is generic.
					if (name.equals("i") || name.equals("u") || name.equals("e")
							|| name.equals("p") || name.equals("b")) {
						m_sessionLevelFields.add(field);
					}
					else {
						m_genericFields.add(field);
					}
				}
				// can now just add to the last value.
				else {
					desc = m_mediaDescriptions.get(m_mediaDescriptions.size() - 1);
					desc.addField(field);
				}
			}
			// Five or more lines with no m line are rejected.
			if (m_mediaDescriptions.size() == 0) {
				throw new ParseException(sdpLiterals[1], 0);
			}
		}
	}

	public static class MediaDescription {
		private List<SDPField> m_mediaFields;

		public MediaDescription() {
			m_mediaFields = new LinkedList<SDPField>();
		}

		public void addField(final SDPField field) {
			m_mediaFields.add(field);
		}

		public void addFields(final List<SDPField> fields) {
			for (final SDPField f : fields) {
				m_mediaFields.add(f);
			}
		}

		public String encode() {
			final StringBuilder sb = new StringBuilder();
			for (final SDPField f : m_mediaFields) {
				sb.append(f.encode());
			}
			return sb.toString();
		}

		/**
		 * Returns a new list, empty if nothing matches, with matching fields in stored order.
		 */
		public List<SDPField> getFields(final String name) {
			final List<SDPField> fields = new LinkedList<SDPField>();
			for (final SDPField f : m_mediaFields) {
				if (f.getName().equals(name)) {
					fields.add(f);
				}
			}
			return fields;
		}
	}
}
