package com.normetro.http.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered list of name/value pairs (header parameters). Names are
 * compared without regard to case; a value may be null (name only), a
 * String, a {@link QuotedObject} or any other object.
 */
public class NameValueList implements Cloneable {

    /**
     * Constructor.
     * 
     * @param name
     *            The name of this list.
     * @param separator
     *            The separator put between the pairs by {@link #encode()}.
     */
    public NameValueList(String name, String separator) {
        m_listName = name;
        m_separator = separator;
    }

    /**
     * Returns the value of the named pair, or null if there is none.
     */
    public Object getValue(String name) {
        String key = findName(name);
        return key == null ? null : m_pairs.get(key);
    }

    /**
     * Sets the value of the named pair, replacing any value it had.
     */
    public void setValue(String name, Object value) {
        String key = findName(name);
        m_pairs.put(key == null ? name : key, value);
    }

    public boolean hasName(String name) {
        return findName(name) != null;
    }

    public void removeName(String name) {
        String key = findName(name);
        if (key != null)
            m_pairs.remove(key);
    }

    public boolean isEmpty() {
        return m_pairs.isEmpty();
    }

    /**
     * Returns the names of the pairs, in the order they were set.
     */
    public Iterator<String> getNames() {
        return new ArrayList<String>(m_pairs.keySet()).iterator();
    }

    @Override
    public Object clone() {
        try {
            NameValueList o = (NameValueList)super.clone();
            o.m_pairs = new LinkedHashMap<String, Object>(m_pairs);
            return o;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /**
     * Encodes the pairs as name=value (name alone when there is no value,
     * quoted values within double quotes), joined by the separator.
     */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> pair : m_pairs.entrySet()) {
            if (sb.length() > 0)
                sb.append(m_separator);
            sb.append(pair.getKey());
            Object value = pair.getValue();
            if (value instanceof QuotedObject)
                sb.append("=\"").append(((QuotedObject)value).getAsString()).append('"');
            else if (value != null)
                sb.append('=').append(value);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return encode();
    }

    private String findName(String name) {
        for (String key : m_pairs.keySet())
            if (key.equalsIgnoreCase(name))
                return key;
        return null;
    }

    protected String m_listName;
    protected String m_separator;
    private LinkedHashMap<String, Object> m_pairs = new LinkedHashMap<String, Object>();
}
