/*
 * Holds a MIME entity header's parameters in a NameValueList built with a separator (";" unless a
 * subclass passes another) and offers typed reads and writes over that list. Values may be stored
 * as String, boxed Boolean, Integer or Float, or QuotedObject, and the typed getters convert each
 * of these, giving false or -1 when the parameter is absent or a string does not parse. Parsers
 * fill the list through getParameters, and subclasses render the header through encodeBody.
 * removeParameters and setParameters replace the list object, so a reference taken earlier from
 * getParameters stops reflecting this header.
 */
package com.normetro.mimemessage.entityheaders;

import com.normetro.mimemessage.util.NameValueList;
import com.normetro.mimemessage.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

public abstract class ParametersEntityHeader extends EntityHeader {

	/**
	 * Replaced rather than cleared by removeParameters and setParameters, so holders of an older
	 * reference keep the old contents.
	 */
	protected NameValueList m_parameters;
	/**
	 * Kept so that removeParameters can rebuild the list with the same separator the constructor
	 * chose.
	 */
	private String m_separator;
	/**
	 * Index 1 is the first argument to every NameValueList built here; indexes 0 and 2 are the
	 * messages of the Errors thrown by the quoted-parameter getters.
	 */
	private static final String[] STRINGS;

	// the strings are stored scrambled and unscrambled once when the class is loaded
	static {
		STRINGS = new String[] {
			decode("").intern(),
			decode("").intern(),
			decode("").intern()
		};
	}

	/**
	 * XORs each character with one of five keys picked by its index modulo 5, so the key pattern
	 * repeats every five characters; because XOR undoes itself, applying this twice returns the
	 * input.
	 */
	private static String decode(String scrambled) {
		char[] chars = scrambled.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 95;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 98;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 94;
				break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars);
	}

	/**
	 * Uses ";" as the separator handed to the parameter list.
	 */
	protected ParametersEntityHeader(String headerName) {
		super(headerName);
		m_separator = ";";
		m_parameters = new NameValueList(STRINGS[1], m_separator);
	}

	/**
	 * Same as the one-argument constructor, but the caller picks the separator the parameter list
	 * is built with.
	 */
	protected ParametersEntityHeader(
		String headerName,
		String separator) {
		super(headerName);
		m_separator = separator;
		m_parameters = new NameValueList(STRINGS[1], m_separator);
	}

	/**
	 * Returns a deep copy of this object.
	 */
	@Override
	public Object clone() {
		// super.clone gives a field-by-field copy, so the list is cloned separately to give the
		// copy its own list instead of sharing this one's; the separator string is shared.
		ParametersEntityHeader eh =
			(ParametersEntityHeader) super.clone();
		if (m_parameters != null) {
			eh.m_parameters = (NameValueList) m_parameters.clone();
		}
		return eh;
	}

	/**
	 * Subclasses produce the header's value text here.
	 */
	protected abstract String encodeBody();

	public String getParameter(String parameterName) {
		// The cast succeeds only for String values or null; a parameter stored through the
		// boolean, int, float or QuotedObject setters makes this throw ClassCastException.
		return (String) m_parameters.getValue(parameterName);
	}

	/**
	 * null gives false; a String goes through Boolean.valueOf, so only "true" in any letter case
	 * gives true; a QuotedObject decides for itself; any other type gives false.
	 */
	protected boolean getParameterAsBoolean(String parameterName) {
		Object value = getParameterValue(parameterName);
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String) {
			return Boolean.valueOf((String) value).booleanValue();
		}
		return (value instanceof QuotedObject) ? ((QuotedObject) value)
			.getAsBoolean() : false;
	}

	protected float getParameterAsFloat(String parameterName) {
		// -1 marks an absent or unparsable value, e.g. "abc" throws NumberFormatException, which
		// is caught, so -1 is returned, while "2.5" gives 2.5; a stored -1 looks the same as
		// absence, and a stored type other than String, QuotedObject or Float throws
		// ClassCastException, which is not caught.
		float returnValue = -1.0F;
		Object value = getParameterValue(parameterName);
		try {
			returnValue = (value != null) ? (value instanceof String) ? Float
				.parseFloat((String) value) : (value instanceof QuotedObject) ? ((QuotedObject) value)
				.getAsFloat() : ((Float) value).floatValue() : -1.0F;
		}
		catch (NumberFormatException exception) {
		}
		return returnValue;
	}

	/**
	 * A String is read in base 16, so "ff" gives 255, while "0x1F" fails to parse and gives -1.
	 */
	protected int getParameterAsHexInt(String parameterName) {
		int returnValue = -1;
		Object value = getParameterValue(parameterName);
		try {
			returnValue = (value != null) ? (value instanceof String) ? Integer
				.parseInt((String) value, 16) : (value instanceof QuotedObject) ? ((QuotedObject) value)
				.getAsHexInt()
				: ((Integer) value).intValue() : -1;
		}
		catch (NumberFormatException exception) {
		}
		return returnValue;
	}

	/**
	 * Same conversions as getParameterAsFloat but in base 10 with an Integer fallback, e.g. "42"
	 * gives 42 and "4.2" gives -1.
	 */
	protected int getParameterAsInt(String parameterName) {
		int returnValue = -1;
		Object value = getParameterValue(parameterName);
		try {
			returnValue = (value != null) ? (value instanceof String) ? Integer
				.parseInt((String) value) : (value instanceof QuotedObject) ? ((QuotedObject) value)
				.getAsInt()
				: ((Integer) value).intValue() : -1;
		}
		catch (NumberFormatException exception) {
		}
		return returnValue;
	}

	/**
	 * Same pattern with Long.parseLong and a Long fallback; a stored Integer is not converted and
	 * throws ClassCastException.
	 */
	protected long getParameterAsLong(String parameterName) {
		long returnValue = -1L;
		Object value = getParameterValue(parameterName);
		try {
			returnValue = (value != null) ? (value instanceof String) ? Long
				.parseLong((String) value) : (value instanceof QuotedObject) ? ((QuotedObject) value)
				.getAsLong()
				: ((Long) value).longValue() : -1L;
		}
		catch (NumberFormatException exception) {
		}
		return returnValue;
	}

	public Iterator<String> getParameterNames() {
		return m_parameters.getNames();
	}

	public Object getParameterValue(String parameterName) {
		return m_parameters.getValue(parameterName);
	}

	/**
	 * Returns the live list, so changes made through it, as the parsers make, change this header
	 * directly.
	 */
	public NameValueList getParameters() {
		return m_parameters;
	}

	/**
	 * Only a QuotedObject value yields a result, its inner value; an absent or unquoted parameter
	 * falls through to the Error, and a NumberFormatException is passed on unchanged.
	 */
	public Object getQuotedParameter(String parameterName) {
		Object value = m_parameters.getValue(parameterName);
		try {
			if (value instanceof QuotedObject) {
				return ((QuotedObject) value).getValue();
			}
		}
		catch (NumberFormatException e) {
			throw e;
		}

		throw new Error(STRINGS[2]);
	}

	/**
	 * Returns the quoted parameter's value as a String.
	 * 
	 * @throws Error when the parameter's value is not a quoted string. Use
	 *             {@link #getParameter(String)} to get the parameter's value.
	 */
	public String getQuotedParameterAsString(String parameterName) {
		// Succeeds only when the value is a QuotedObject whose inner value is a String; a quoted
		// number also ends in the Error.
		Object value = m_parameters.getValue(parameterName);

		if (value instanceof QuotedObject &&
			((QuotedObject) value).getValue() instanceof String) {
			return (String) ((QuotedObject) value).getValue();
		}
		throw new Error(STRINGS[0]);
	}

	public boolean hasParameter(String parameterName) {
		return m_parameters.hasName(parameterName);
	}

	public boolean hasParameters() {
		return !m_parameters.isEmpty();
	}

	public void removeParameter(String parameterName) {
		m_parameters.removeName(parameterName);
	}

	public void removeParameters() {
		// Builds a fresh list with the same separator rather than emptying the current one.
		m_parameters = new NameValueList(STRINGS[1], m_separator);
	}

	protected void setParameter(
		String parameterName,
		float parameterValue) {
		// Stored boxed, so getParameterAsFloat reads it back, while getParameter would fail its
		// String cast.
		m_parameters.setValue(parameterName, new Float(parameterValue));
	}

	protected void setParameter(
		String parameterName,
		int parameterValue) {
		m_parameters.setValue(parameterName, new Integer(parameterValue));
	}

	/**
	 * Used to set the parameter's value as an object.
	 */
	protected void setParameter(
		String parameterName,
		Object parameterValue) {
		m_parameters.setValue(parameterName, parameterValue);
	}

	/**
	 * If the parameter's value needs to be a Quoted-String, use {@link #setQuotedParameter(String, QuotedObject)}.
	 */
	public void setParameter(
		String parameterName,
		String parameterValue)
		throws ParseException {

		// Stored unquoted as given; a value that must be quoted on output goes through
		// setQuotedParameter instead.
		m_parameters.setValue(parameterName, parameterValue);
	}

	protected void setParameter(
		String parameterName,
		boolean parameterValue) {
		m_parameters.setValue(parameterName, new Boolean(parameterValue));
	}

	public void setParameters(NameValueList parameters) {
		// Only the list is swapped; m_separator stays, so a later removeParameters uses this
		// header's separator, not the new list's.
		m_parameters = parameters;
	}

	/**
	 * Use this method when the parameter's value needs to be quoted.
	 */
	public void setQuotedParameter(
		String parameterName,
		QuotedObject parameterValue) {
		m_parameters.setValue(parameterName, parameterValue);
	}

}
