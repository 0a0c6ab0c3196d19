/*
 * Reads header parameters into a ParametersEntityHeader's list in two layouts, handing each
 * name=value pair to nameValue. parse expects every parameter to be introduced by ';' after the
 * header's main value, as Content-Type and Content-Disposition use it. parseNameValueList clears
 * the existing parameters, then reads a list that starts with a name and uses ';' between entries.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ParametersEntityHeader;

import java.text.ParseException;

public class EntityParametersParser extends EntityHeaderParser {

	public EntityParametersParser(Lexer lexer) {
		super(lexer);
	}

	public EntityParametersParser(String headerString) {
		super(headerString);
	}

	protected void parse(ParametersEntityHeader header) throws ParseException {

		int flag = EntityHeaderParser.flag;

		m_lexer.SPorHT();
		// For "; a=1; b" this adds a with "1" and b with a null value, since nameValue stores a
		// name without '=' as having no value.
		while (m_lexer.lookAhead(0) == ';') {
			m_lexer.consume(1);
			m_lexer.SPorHT();

			nameValue('=', header.getParameters());
			m_lexer.SPorHT();
			if (flag != 0) {
				break;
			}
		}
	}

	protected void parseNameValueList(ParametersEntityHeader header)
		throws ParseException {

		int flag = EntityHeaderParser.flag;

		// The list object is replaced here, so the loop fetches it again through getParameters on
		// every pass instead of holding the old one.
		header.removeParameters();
		do {
			m_lexer.SPorHT();
			nameValue('=', header.getParameters());
			m_lexer.SPorHT();

			if (m_lexer.lookAhead(0) != ';' && flag == 0) {
				return;
			}
			try {
				// Consumes the ';' that was just seen before the next name is read.
				m_lexer.consume(1);
			}
			catch (ParseException e) {
				throw e;
			}
		}
		while (flag == 0);
	}

}
