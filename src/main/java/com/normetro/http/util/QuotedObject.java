package com.normetro.http.util;

import com.normetro.http.address.URI;
import com.normetro.http.address.URIImpl;

import java.text.ParseException;

/**
 * A parameter value that was given (or is to be sent) within double quotes.
 * The getAs methods convert its text; the number conversions throw
 * NumberFormatException when the text is no such number.
 */
public class QuotedObject {

    public QuotedObject(Object value) {
        m_value = value;
    }

    public Object getValue() {
        return m_value;
    }

    public String getAsString() {
        return m_value == null ? null : m_value.toString();
    }

    public boolean getAsBoolean() {
        return Boolean.valueOf(getAsString()).booleanValue();
    }

    public int getAsInt() {
        return Integer.parseInt(getAsString());
    }

    public long getAsLong() {
        return Long.parseLong(getAsString());
    }

    public float getAsFloat() {
        return Float.parseFloat(getAsString());
    }

    public int getAsHexInt() {
        return Integer.parseInt(getAsString(), 16);
    }

    public URI getAsURI() throws ParseException {
        return new URIImpl(getAsString());
    }

    @Override
    public String toString() {
        return getAsString();
    }

    protected Object m_value;
}
