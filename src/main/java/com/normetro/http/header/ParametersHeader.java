/*
 * Declares a header's name=value parameters. Each can be read as a plain string, a quoted value,
 * one of several number kinds, a boolean or a URI, and written through setParameter overloads for
 * the same kinds. The whole set can be read, replaced or cleared as a NameValueList, and single
 * names can be tested or removed.
 */
package com.normetro.http.header;

import com.normetro.http.address.URI;
import com.normetro.http.util.NameValueList;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

/**
 * A header with parameters (name=value pairs).
 */
public interface ParametersHeader extends Header {

    String getParameter(String name);

    boolean getParameterAsBoolean(String name);

    float getParameterAsFloat(String name);

    int getParameterAsHexInt(String name);

    int getParameterAsInt(String name);

    long getParameterAsLong(String name);

    String getParameterAsString(String name);

    URI getParameterAsURI(String name);

    Iterator<String> getParameterNames();

    Object getParameterValue(String name);

    NameValueList getParameters();

    Object getQuotedParameter(String name);

    String getQuotedParameterAsString(String name);

    boolean hasParameter(String name);

    boolean hasParameters();

    void removeParameter(String name);

    void removeParameters();

    void setParameter(String name, float value);

    void setParameter(String name, int value);

    void setParameter(String name, Object value);

    /**
     * Only the String overload is declared to throw ParseException.
     */
    void setParameter(String name, String value) throws ParseException;

    void setParameter(String name, boolean value);

    void setParameters(NameValueList parameters);

    void setQuotedParameter(String name, QuotedObject value);
}
