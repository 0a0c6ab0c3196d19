package com.normetro.http.header.impl;

import java.util.LinkedList;
import java.util.List;

/**
 * Headers of one name kept together and sent as one line:
 * "Name: a, b\r\n".
 * 
 * @param <T>
 *            The class of the headers held.
 */
public class HTTPHeaderList<T extends HTTPHeader> extends HTTPHeader {

    public HTTPHeaderList() {
    }

    public HTTPHeaderList(String name) {
        super(name);
    }

    public void add(T header) {
        m_hlist.add(header);
    }

    /**
     * Adds the headers of another list to this one.
     * 
     * @param other
     *            The list whose headers are added.
     * @param topFlag
     *            True to put them before the headers of this list, false to
     *            put them after.
     */
    public void concatenate(HTTPHeaderList<T> other, boolean topFlag) {
        if (topFlag)
            m_hlist.addAll(0, other.m_hlist);
        else
            m_hlist.addAll(other.m_hlist);
    }

    public void clear() {
        m_hlist.clear();
    }

    public boolean isEmpty() {
        return m_hlist.isEmpty();
    }

    /**
     * Returns the first header, or null if the list is empty.
     */
    public T getFirst() {
        return m_hlist.isEmpty() ? null : m_hlist.get(0);
    }

    /**
     * Removes the first header, if any.
     */
    public void removeFirst() {
        if (!m_hlist.isEmpty())
            m_hlist.remove(0);
    }

    /**
     * Removes the last header, if any.
     */
    public void removeLast() {
        if (!m_hlist.isEmpty())
            m_hlist.remove(m_hlist.size() - 1);
    }

    /**
     * Returns the bodies of the headers joined by ", ".
     */
    @Override
    protected String encodeBody() {
        StringBuilder sb = new StringBuilder();
        for (T header : m_hlist) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(header.encodeBody());
        }
        return sb.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        HTTPHeaderList<T> o = (HTTPHeaderList<T>)super.clone();
        o.m_hlist = new LinkedList<T>();
        for (T header : m_hlist)
            o.m_hlist.add((T)header.clone());
        return o;
    }

    protected List<T> m_hlist = new LinkedList<T>();
}
