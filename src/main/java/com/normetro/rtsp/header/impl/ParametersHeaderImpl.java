package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.address.URI;
import com.normetro.rtsp.address.URIImpl;
import com.normetro.rtsp.header.ParametersHeader;
import com.normetro.rtsp.util.NameValueList;
import com.normetro.rtsp.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

/**
 * A superclass for RTSP headers that contain parameters.
 */
public abstract class ParametersHeaderImpl extends RTSPHeader implements ParametersHeader {
    private static final String[] messages = {
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Reverses the XOR obfuscation of the stored strings.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * This header's parameters, if non-null
     */
    protected NameValueList m_parameters;

    /**
     * Separator between parameters
     */
    private String m_separator = ";";

    /**
     * Constructor
     */
    public ParametersHeaderImpl() {
        super();
        m_parameters = new NameValueList(messages[0], m_separator);
    }

    /**
     * Constructor
     */
    public ParametersHeaderImpl(String name) {
        super(name);
        m_parameters = new NameValueList(messages[0], m_separator);
    }

    /**
     * Constructor
     */
    public ParametersHeaderImpl(String name, String separator) {
        super(name);
        m_separator = separator;
        m_parameters = new NameValueList(messages[0], m_separator);
    }

    /**
     * Clone this object.
     *
     * @return The clone.
     */
    public Object clone() {
        ParametersHeaderImpl retval =
                (ParametersHeaderImpl) super.clone();

        if (this.m_parameters != null) {
            retval.m_parameters = (NameValueList) this.m_parameters.clone();
        }

        return retval;
    }

    /**
     * Encodes the body of the header.
     *
     * @return The encoded header body.
     */
    abstract public String encodeBody();

    /**
     * Returns the string value of the named parameter, or null if not present.
     * If the value exists but is not a String item, this method throws
     * ClassCastException.
     */
    public String getParameter(String name) {
        return (String) m_parameters.getValue(name);
    }

    /**
     * Returns the boolean value of the named parameter, or
     * false if the named parameter does not exist.
     */
    public boolean getParameterAsBoolean(String name) {
        Object value = getParameterValue(name);

        if (value == null) {
            return false;
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else if (value instanceof String) {
            return Boolean.valueOf((String) value).booleanValue();
        } else if (value instanceof QuotedObject) {
            return ((QuotedObject) value).getAsBoolean();
        } else {
            return false;
        }
    }

    /**
     * Returns the float value of the named parameter, or -1 if
     * the named parameter is absent or can't be parsed.
     */
    public float getParameterAsFloat(String name) {
        Object value = getParameterValue(name);

        try {
            if (value == null) {
                return -1;
            } else if (value instanceof String) {
                return Float.parseFloat((String) value);
            } else if (value instanceof QuotedObject) {
                return ((QuotedObject) value).getAsFloat();
            } else {
                return ((Number) value).floatValue();
            }
        } catch (NumberFormatException | ClassCastException ex) {
            return -1;
        }
    }

    /**
     * Returns the hexadecimal int value of the named parameter,
     * or -1 if the named parameter is absent or can't be parsed.
     */
    public int getParameterAsHexInt(String name) {
        Object value = getParameterValue(name);

        try {
            if (value == null) {
                return -1;
            } else if (value instanceof String) {
                return Integer.parseInt((String) value, 16);
            } else if (value instanceof QuotedObject) {
                return ((QuotedObject) value).getAsHexInt();
            } else {
                return ((Number) value).intValue();
            }
        } catch (NumberFormatException | ClassCastException ex) {
            return -1;
        }
    }

    /**
     * Returns the integer value of the named parameter, or -1
     * if the named parameter is absent or can't be parsed.
     */
    public int getParameterAsInt(String name) {
        Object value = getParameterValue(name);

        try {
            if (value == null) {
                return -1;
            } else if (value instanceof String) {
                return Integer.parseInt((String) value);
            } else if (value instanceof QuotedObject) {
                return ((QuotedObject) value).getAsInt();
            } else {
                return ((Number) value).intValue();
            }
        } catch (NumberFormatException | ClassCastException ex) {
            return -1;
        }
    }

    /**
     * Returns the long value of the named parameter, or -1 if
     * the named parameter is absent or can't be parsed as a Long.
     */
    public long getParameterAsLong(String name) {
        Object value = getParameterValue(name);

        try {
            if (value == null) {
                return -1L;
            } else if (value instanceof String) {
                return Long.parseLong((String) value);
            } else if (value instanceof QuotedObject) {
                return ((QuotedObject) value).getAsLong();
            } else {
                return ((Number) value).longValue();
            }
        } catch (NumberFormatException | ClassCastException ex) {
            return -1L;
        }
    }

    /**
     * Returns the value of the named parameter that can be
     * interpreted as a String, or null if the named parameter is absent or
     * can't be so interpreted.
     */
    public String getParameterAsString(String name) {
        Object value = getParameterValue(name);

        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return (String) value;
        } else if (value instanceof QuotedObject && ((QuotedObject) value).getValue() instanceof String) {
            return (String) ((QuotedObject) value).getValue();
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the named parameter interpreted as a
     * URI, or null if the named parameter is present but can't be so
     * interpreted.
     */
    public URI getParameterAsURI(String name) {
        try {
            Object value = getParameterValue(name);

            if (value instanceof URI) {
                return (URI) value;
            } else if (value instanceof QuotedObject) {
                return ((QuotedObject) value).getAsURI();
            } else {
                return value instanceof String ? new URIImpl((String)value) : null;
            }

        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Gets an iterator over the parameter names. Each element of the iterator
     * is a String.
     */
    public Iterator<String> getParameterNames() {
        return m_parameters.getNames();
    }

    /**
     * Returns the value of the named parameter as an Object, or null if not
     * present.
     */
    public Object getParameterValue(String name) {
        return m_parameters.getValue(name);
    }

    /**
     * Gets the parameters for this header.
     */
    public NameValueList getParameters() {
        return m_parameters;
    }

    /**
     * Gets the quoted value of the named parameter. If the
     * parameter is not present or its value is not an instance of
     * QuotedObject, an Error is thrown; use hasParameter() to
     * determine whether the named parameter is present.
     *
     * @return The quoted value.
     */
    public Object getQuotedParameter(String name) {
        Object value = m_parameters.getValue(name);

        if (value instanceof QuotedObject) {
            return ((QuotedObject) value).getValue();
        } else {
            throw new Error(ParametersHeaderImpl.messages[2]);
        }
    }

    /**
     * Gets the quoted string value of the named parameter. If the
     * parameter is not present or its value is not a String contained within a
     * QuotedObject, an Error is thrown.
     *
     * @return The parsed quoted String.
     */
    public String getQuotedParameterAsString(String name) {
        Object value = m_parameters.getValue(name);

        if (value instanceof QuotedObject
                && ((QuotedObject) value).getValue() instanceof String) {
            return (String) ((QuotedObject) value).getValue();
        } else {
            throw new Error(ParametersHeaderImpl.messages[1]);
        }
    }

    /**
     * Returns true if there is a value present for the named parameter.
     */
    public boolean hasParameter(String name) {
        return m_parameters.hasName(name);
    }

    /**
     * Returns true if there are any parameters in this header.
     */
    public boolean hasParameters() {
        return !m_parameters.isEmpty();
    }

    /**
     * Removes the named parameter, if present.
     */
    public void removeParameter(String name) {
        m_parameters.removeName(name);
    }

    /**
     * Removes all parameters from this header.
     */
    public void removeParameters() {
        m_parameters = new NameValueList(messages[0], m_separator);
    }

    /**
     * Sets the named parameter to the given float value, replacing the old
     * value if present.
     */
    public void setParameter(String name, float value) {
        m_parameters.setValue(name, new Float(value));
    }

    /**
     * Sets the named parameter to the given integer value, replacing the old
     * value if present.
     */
    public void setParameter(String name, int value) {
        m_parameters.setValue(name, new Integer(value));
    }

    /**
     * Sets the named parameter to the given Object value, replacing the old
     * value if present.
     *
     * @param name  the name of the parameter to set
     * @param value the value of the parameter to set
     */
    public void setParameter(String name, Object value) {
        m_parameters.setValue(name, value);
    }

    /**
     * Sets the named parameter to the given String value, replacing the old
     * value if present.
     * <p/>
     * <B>Note</B> This method does not parse the String before using it as a
     * parameter value.
     */
    public void setParameter(String name, String value) throws ParseException {
        m_parameters.setValue(name, value);
    }

    /**
     * Sets the named parameter to the given boolean value, replacing the old
     * value if present.
     */
    public void setParameter(String name, boolean value) {
        m_parameters.setValue(name, new Boolean(value));
    }

    /**
     * Sets the parameters for this header.
     */
    public void setParameters(NameValueList parameters) {
        m_parameters = parameters;
    }

    /**
     * Sets the named parameter to the given quoted Object value, replacing
     * the old value if present.
     * <p/>
     * <P>Note: This method does not parse the Object before using it as a
     * parameter value.
     */
    public void setQuotedParameter(String name, QuotedObject value) {
        m_parameters.setValue(name, value);
    }
}
