package com.normetro.http.header.impl;

import com.normetro.http.address.URI;
import com.normetro.http.address.URIImpl;
import com.normetro.http.header.ParametersHeader;
import com.normetro.http.util.NameValueList;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

/**
 * Implementation of {@link com.normetro.http.header.ParametersHeader}
 * that should be used as an superclass for implementers of that interface.
 */
public abstract class ParametersHeaderImpl extends HTTPHeader implements ParametersHeader {

    private static final String[]parameterStrings;
    static {
        String[] encoded = {
            "",
            "",
            ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // XOR every character with a key that repeats every five positions
            if (chars.length > 0) do {
                int key;
                switch (index % 5) {
                    case 0: key = 32; break;
                    case 1: key = 118; break;
                    case 2: key = 25; break;
                    case 3: key = 124; break;
                    default: key = 97; break;
                }
                chars[index] ^= key;
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        parameterStrings = decoded;
    }
    
    /**
     * Default constructor.
     */
    public ParametersHeaderImpl() {
        m_parameters = new NameValueList(parameterStrings[0], m_separator);
    }
    
    /**
     * Constructor.
     * 
     * @param value
     *            to be parsed.
     */
    public ParametersHeaderImpl(String value) {
        super(value);
        m_parameters = new NameValueList(parameterStrings[0], m_separator);
    }

    /**
     * Constructor.
     * 
     * @param separator
     *            for parameters.
     */
    public ParametersHeaderImpl(String value, String separator) {
        super(value);
        m_separator = separator;
        m_parameters = new NameValueList(parameterStrings[0], m_separator);
    }
    
    @Override
    public Object clone() {
        ParametersHeaderImpl o = (ParametersHeaderImpl)super.clone();
        if (m_parameters != null)
            o.m_parameters = (NameValueList)m_parameters.clone();
        return o;
    }
    
    /**
     * SubClass MUST implement this.
     */
    @Override
    public abstract String encodeBody();

    /**
     * Returns the parameter value as String, if existing.
     * 
     * @return The String value, or null if does not exist.
     */
    @Override
    public String getParameter(String name) {
        return (String)m_parameters.getValue(name);
    }

    /**
     * Returns the parameter value as boolean. If the parameter value is
     * represented as String it will be converted.
     * 
     * @return The boolean value, or false if parameter value does not exist.
     */
    @Override
    public boolean getParameterAsBoolean(String name) {
        Object value = getParameterValue(name);
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        else if (value instanceof String)
            return Boolean.valueOf(((String)value)).booleanValue();
        else if (value instanceof QuotedObject)
            return ((QuotedObject)value).getAsBoolean();
        else
            return false;
    }
    
    /**
     * Returns the parameter value as float. If the parameter value is
     * represented as String it will be converted.
     * 
     * @return The float value or -1 if the parameter value does not exist or
     *         cannot be parsed.
     */
    @Override
    public float getParameterAsFloat(String name) {
        Object value = getParameterValue(name);
        float floatValue = -1;
        try {
            floatValue = value != null?
                (value instanceof String?
                    Float.parseFloat((String)value):
                    (value instanceof QuotedObject?
                        ((QuotedObject)value).getAsFloat():
                        ((Number)value).floatValue())):
                -1;
        } catch (NumberFormatException | ClassCastException e) {
            floatValue = -1;
        }
        return floatValue;
    }

    /**
     * Returns the parameter value as Hex int. If the parameter value is
     * represented as String it will be converted.
     * 
     * @param name
     * @return The int value or -1 if the parameter value does not exist or
     *         cannot be parsed.
     */
    @Override
    public int getParameterAsHexInt(String name) {
        Object value = getParameterValue(name);
        int intValue = -1;
        try {
            intValue = value != null?
                (value instanceof String?
                    Integer.parseInt((String)value, 16):
                    (value instanceof QuotedObject?
                        ((QuotedObject)value).getAsHexInt():
                        ((Number)value).intValue())):
                -1;
        } catch (NumberFormatException | ClassCastException e) {
            intValue = -1;
        }
        return intValue;
    }
    
    /**
     * Returns the parameter value as int. If the parameter value is represented
     * as String it will be converted.
     * 
     * @return The int value or -1 if the parameter value does not exist or
     *         cannot be parsed.
     */
    @Override
    public int getParameterAsInt(String name) {
        Object value = getParameterValue(name);
        int intValue = -1;
        try {
            intValue = value != null?
                (value instanceof String?
                    Integer.parseInt((String)value):
                    (value instanceof QuotedObject?
                        ((QuotedObject)value).getAsInt():
                        ((Number)value).intValue())):
                -1;
        } catch (NumberFormatException | ClassCastException e) {
            intValue = -1;
        }
        return intValue;
    }
    
    /**
     * Returns the parameter value as long. If the parameter value is represented
     * as String it will be converted.
     * 
     * @return The long value or -1 if the parameter value does not exist or
     *         cannot be parsed.
     */
    @Override
    public long getParameterAsLong(String name) {
        Object value = getParameterValue(name);
        long longValue = -1;
        try {
            longValue = value != null?
                (value instanceof String?
                    Long.parseLong((String)value):
                    (value instanceof QuotedObject?
                        ((QuotedObject)value).getAsLong():
                        ((Number)value).longValue())):
                -1;
        } catch (NumberFormatException | ClassCastException e) {
            longValue = -1;
        }
        return longValue;
    }
    
    @Override
    public String getParameterAsString(String name) {
        Object value = getParameterValue(name);
        if (value == null)
            return null;
        else if (value instanceof String)
            return (String)value;
        else if (value instanceof QuotedObject && ((QuotedObject)value).getValue() instanceof String)
            return (String)((QuotedObject)value).getValue();
        else
            return null;
    }
    
    @Override
    public URI getParameterAsURI(String name) {
        try {
            URI parameterURI = null;
            Object value = getParameterValue(name);
            if (value instanceof URI)
                parameterURI = (URI)value;
            else if (value instanceof QuotedObject)
                parameterURI = ((QuotedObject)value).getAsURI();
            else if (value instanceof String)
                parameterURI = new URIImpl((String)value);
            return parameterURI;
        } catch (ParseException e) {
            return null;
        }
    }
    
    /**
     * Returns an iterator of all parameter names represented as Strings.
     * 
     * @return The names as an iterator representing Strings.
     */
    @Override
    public Iterator<String> getParameterNames() {
        return m_parameters.getNames();
    }
    
    /**
     * Returns the parameter value of the specified parameter name.
     * 
     * @param name
     *            The name of the parameter.
     * @return The parameter value or null if non-existing.
     */
    @Override
    public Object getParameterValue(String name) {
        return m_parameters.getValue(name);
    }
    
    /**
     * Returns the <code>NameValueList</code> representing all the parameters.
     * 
     * @return The NameValueList instance.
     */
    @Override
    public NameValueList getParameters() {
        return m_parameters;
    }
    
    /**
     * Returns the value of a quoted parameter without the quotation.
     * 
     * @param name
     *            The identifier of the parameter.
     * @return The unquoted parameter value.
     * @exception Error
     *                If the parameter is not a quoted parameter.
     */
    @Override
    public Object getQuotedParameter(String name) {
        Object value = m_parameters.getValue(name);
        if (value instanceof QuotedObject)
            return ((QuotedObject)value).getValue();
        else
            throw new Error(parameterStrings[1]);
    }
    
    /**
     * Returns a quoted parameter as a String represented parameter without the
     * quotation.
     * 
     * @param name
     *            The name of the parameter.
     * @return The parameter value un-quoted.
     * @exception Error
     *                If the parameter is not a quoted String parameter.
     */
    @Override
    public String getQuotedParameterAsString(String name) {
        Object value = m_parameters.getValue(name);
        if (value instanceof QuotedObject && ((QuotedObject)value).getValue() instanceof String)
            return (String)((QuotedObject)value).getValue();
        else
            throw new Error(parameterStrings[2]);
    }
    
    /**
     * Returns true if the parameter name interface contains a parameter with
     * parameter name <code>name</code>.
     * 
     * @param name
     *            The name of the parameter.
     * @return True if the parameters contains a parameter with the specified
     *         name.
     */
    @Override
    public boolean hasParameter(String name) {
        return m_parameters.hasName(name);
    }

    /**
     * Returns true if the parameters interface contains any parameters.
     * 
     * @return true if the parameters interface contains any parameters.
     */
    @Override
    public boolean hasParameters() {
        return !m_parameters.isEmpty();
    }
    
    /**
     * Removes any parameter with the specified name.
     * 
     * @param name
     *            The name of the parameter to be removed.
     */
    @Override
    public void removeParameter(String name) {
        m_parameters.removeName(name);
    }
    
    /**
     * Removes all parameters.
     */
    @Override
    public void removeParameters() {
        m_parameters = new NameValueList(parameterStrings[0], m_separator);
    }
    
    /**
     * Sets a float parameter. Recommended when the parameter is of that type.
     * 
     * @param name
     *            The name of the parameter.
     * @param value
     *            The value of the parameter.
     */
    @Override
    public void setParameter(String name, float value) {
        m_parameters.setValue(name, new Float(value));
    }

    /**
     * Sets a int parameter. Recommended when the parameter is of that type.
     * 
     * @param name
     *            The name of the parameter.
     * @param value
     *            The value of the parameter.
     */
    @Override
    public void setParameter(String name, int value) {
        m_parameters.setValue(name, new Integer(value));
    }
    
    /**
     * Sets a parameter of any type. Though note, it has been considered good
     * practice to set String representations if there is a wire represented.
     * 
     * @param name
     *            The name of the parameter.
     * @param value
     *            The value of the parameter.
     */
    @Override
    public void setParameter(String name, Object value) {
        m_parameters.setValue(name, value);
    }
    
    /**
     * Sets a String parameter.
     * 
     * @param name
     *            The name of the parameter.
     * @param value
     *            The value of the parameter.
     */
    @Override
    public void setParameter(String name, String value) throws ParseException {
        m_parameters.setValue(name, value);
    }
    
    /**
     * Sets a boolean parameter. Recommended when the parameter is of that type.
     * 
     * @param name
     *            The name of the parameter.
     * @param value
     *            The value of the parameter.
     */
    @Override
    public void setParameter(String name, boolean value) {
        m_parameters.setValue(name, new Boolean(value));
    }
    
    @Override
    public void setParameters(NameValueList parameters) {
        m_parameters = parameters;
    }
    
    @Override
    public void setQuotedParameter(String name, QuotedObject value) {
        m_parameters.setValue(name, value);
    }
    
    protected NameValueList m_parameters;

    private String m_separator = ";";
}
