package com.normetro.mimemessage.entityheadersparser;

import com.normetro.http.parser.TokenTypes;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheaders.ExtensionEntityHeader;
import com.normetro.mimemessage.util.NameValueList;
import com.normetro.mimemessage.util.QuotedObject;

import java.text.ParseException;

/**
 * The super class for all entity header parsers. This class also
 * contains the static method to parse entity headers. <br>
 * Converts a string into an entity header.
 */
public class EntityHeaderParser {

	protected Lexer m_lexer;
	private static final String[] STRINGS;

	// the strings are stored scrambled and unscrambled once when the class is loaded
	static {
		STRINGS = new String[] {
			decode("").intern(),
			decode("").intern()
		};
	}

	public static int flag = 0;

	private static String decode(String scrambled) {
		char[] chars = scrambled.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 21;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 55;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars);
	}

	public EntityHeaderParser(Lexer lexer) {
		m_lexer = lexer;
	}

	public EntityHeaderParser(String headerString) {
		m_lexer = new Lexer(STRINGS[1], headerString);
	}

	/**
	 * Parses the string with the parser created for it.
	 */
	public static EntityHeader parseEntityHeader(String headerString)
		throws ParseException {
		EntityHeaderParser parser;

		parser =
			EntityParserFactory.createParser(headerString);

		if (parser == null) {
			throw new ParseException(STRINGS[0], 0);
		}
		return parser.parse();
	}

	protected void headerName(int headerID) throws ParseException {
		m_lexer.match(headerID);
		m_lexer.SPorHT();
		m_lexer.match(':');
		m_lexer.SPorHT();
	}

	protected void nameValue(char terminator, NameValueList nameValues)
		throws ParseException {

		int flag = EntityHeaderParser.flag;

		m_lexer.match(TokenTypes.ID);

		Token name = m_lexer.getMatch();

		m_lexer.SPorHT();

		try {
			if (m_lexer.lookAhead(0) == terminator) {
				m_lexer.consume(1);
				m_lexer.SPorHT();

				// a quoted value is kept as a QuotedObject
				if (m_lexer.lookAhead(0) == '"') {
					nameValues.setValue(
						name.m_tokenValue,
						new QuotedObject(m_lexer.quotedString()));
					if (flag == 0) {
						return;
					}
				}

				m_lexer.match(TokenTypes.ID);
				Token value = m_lexer.getMatch();

				nameValues.setValue(name.m_tokenValue, value.m_tokenValue);
				if (flag == 0) {
					return;
				}
			}

			// no value
			nameValues.setValue(name.m_tokenValue, null);
		}
		catch (ParseException e) {
			// a malformed value leaves the parameter without a value
			nameValues.setValue(name.m_tokenValue, null);
		}
	}

	public EntityHeader parse() throws ParseException {
		// header-name ":" header-value CRLF
		String headerName = m_lexer.getNextToken(':');
		m_lexer.consume(1);

		// extension headers can only be one line
		String full_line = m_lexer.getLine().trim();

		ExtensionEntityHeader entityHeader =
			new ExtensionEntityHeader(headerName);
		entityHeader.setValue(full_line);
		return entityHeader;
	}

}
